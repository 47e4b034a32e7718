/*
 * Lets the user pick several device images from a grid and returns their paths and IDs to the
 * caller. onCreate restores an earlier selection from the "all_id" and "all_path" extras and
 * starts LoadGalleryAsyncTask. That task queries the MediaStore, marks rows whose ID is already
 * selected, and fills the adapter. The item click listener and onActivityResult keep
 * selectedIdList, allPath and the title counter in step. The menu "select" item and the back
 * button both return the two lists under the same keys they were read from, so the caller can pass
 * them back to reopen the grid with the selection intact.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.SelectGalleryAdapter;
import vn.solvotia.mobivip.model.CustomGallery;
import vn.solvotia.mobivip.ui.CircularProgressDialog;

public class CustomGalleryActivity extends BaseActivity {

	 String TAG = "CustomGalleryActivity";
	
    GridView gridGallery;
    ImageView imgNoMedia;

    /**
     * Receives the rows built by LoadGalleryAsyncTask; checkImageStatus reads its emptiness to
     * toggle the no-media image.
     */
    SelectGalleryAdapter adapter;
    String action;

    Handler handler;
    /**
     * Rebuilt by each LoadGalleryAsyncTask run in onPreExecute; the click listener indexes into it
     * by grid position.
     */
    ArrayList<CustomGallery> galleryList;
    /**
     * Created in LoadGalleryAsyncTask.onPreExecute, so checkImageStatus and onPostExecute may only
     * run after a task has started.
     */
    CircularProgressDialog progressDialog;
    
    private static final int 		CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int 		MEDIA_TYPE_IMAGE = 1;
    public static final int 		MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Parallel to selectedIdList: every add or remove touches both, so the Nth path belongs to the
     * Nth ID.
     */
    ArrayList<String> allPath;
    ArrayList<Integer> selectedIdList;
    /**
     * Mirrors the selection count shown in the title as "(n)", e.g. two selected images give
     * "(2)".
     */
    int totalImageSelected;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_gallery);

        gridGallery = (GridView) findViewById(R.id.gridGallery);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        getToolBar().setBackgroundColor(Color.BLACK);
        
        setTitle(getResources().getString(R.string.text_post_image));
        // Set just above, so the multiple-pick branch below always runs.
        action = "ACTION_MULTIPLE_PICK";
        
        gridGallery.setFastScrollEnabled(true);
        // Pauses image loading during scroll and fling, so fast scrolling does not queue loads for
        // cells that go off screen.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);

        adapter = new SelectGalleryAdapter(getApplicationContext());
        gridGallery.setAdapter(adapter);

        if (action.equalsIgnoreCase("ACTION_MULTIPLE_PICK")) 
        {
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        }
        
        // Both extras are absent on a first open, so each list falls back to an empty one and the
        // counter to 0.
        selectedIdList = getIntent().getIntegerArrayListExtra("all_id"); 
        allPath = getIntent().getStringArrayListExtra("all_path");
        
        //NULL de chac chan lan dau tien chua co data nao
        if (selectedIdList == null) {
        	selectedIdList = new ArrayList<Integer>();
        	totalImageSelected = 0;
        	setTitle(getResources().getString(R.string.text_post_image) + " (" + totalImageSelected + ")");
		} else {
			totalImageSelected = selectedIdList.size();
			setTitle(getResources().getString(R.string.text_post_image) + " (" + totalImageSelected + ")");
		}
        
        if (allPath == null) {
        	allPath = new ArrayList<String>();
		}
        
        handler = new Handler();
        
        galleryList = new ArrayList<CustomGallery>();
        new LoadGalleryAsyncTask().execute();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_image_comment, menu);
		return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		switch (item.getItemId()) 
		{
			case R.id.menuSelectCamera: {
		    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				break;
		    }
			
			case R.id.menuSelectImage: {
				// Uses the same extra keys that onCreate reads, so the caller can send the lists
				// straight back on the next open.
				Intent data = new Intent().putExtra("all_path", allPath)
	    								  .putExtra("all_id", selectedIdList);
		    	 
		    	setResult(RESULT_OK, data);
		        finish();
				break;
			}
			
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
		
		return true;
	}
    
    
    /**
     * Precondition: progressDialog must already be set by LoadGalleryAsyncTask.onPreExecute, or
     * the isShowing call would fail.
     */
    private void checkImageStatus() {
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
        if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }

	@Override
	protected int getSelfNavDrawerItem() {
		return NAVDRAWER_ITEM_INVALID; 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful camera capture is handled; a cancelled capture leaves the selection
    	// unchanged.
    	if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			CustomGallery model = new CustomGallery();
    	  	int id;
		  	String absolutePathOfImage;
		  	
		  	final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
		  	// Newest first by DATE_TAKEN, so the first row is taken as the photo just captured.
		  	final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
	    	
		  	Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,null, orderBy);
	    	
		  	if (cursor != null && cursor.moveToFirst()) {
		  		id = cursor.getInt(0);
		  		absolutePathOfImage = cursor.getString(1);
		  		
		  		model.id = id;
		  		model.sdcardPath = absolutePathOfImage;
		  		// The captured photo counts as selected at once and is added to both lists and the
		  		// counter.
		  		model.isSeleted = true;
		  		
		  		selectedIdList.add(id);
		  		allPath.add(absolutePathOfImage);
		  		totalImageSelected += 1;
		  		setTitle(getResources().getString(R.string.text_post_image) + " (" + totalImageSelected + ")");
		        galleryList.add(model);
		        // Reloads the whole grid so the new photo appears with its selection mark.
		        new LoadGalleryAsyncTask().execute();
			}
		  	// Closed whether or not a row was found, since the cursor is non-null even when empty.
		  	if (cursor != null) {
		  		cursor.close();
		  	}
		}
	}

    @Override
    public void onBackPressed() {
        Intent data = new Intent().putExtra("all_path", allPath)
								  .putExtra("all_id", selectedIdList);
    	// setResult must come before the back handling finishes the activity, or the caller would
    	// not receive the lists.
    	setResult(RESULT_OK, data);
        super.onBackPressed();
        finish();
        adapter.clearCache();
    }
	
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
    	
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            
            // The branch below reads isSeleted after changeSelection, so it follows the item's
            // state as that call leaves it.
            adapter.changeSelection(view, position);
            CustomGallery item = galleryList.get(position);
            if (item.isSeleted) {
            	selectedIdList.add(item.id);
            	allPath.add(item.sdcardPath);
            	totalImageSelected++;
                setTitle(getResources().getString(R.string.text_post_image) + " (" + totalImageSelected + ")");
 			} else {
				// Integer.valueOf forces removal by value; with IDs [12, 5], removing 5 drops the
				// 5, whereas remove(5) would be taken as index 5 and fail.
				selectedIdList.remove(Integer.valueOf(item.id));
				allPath.remove(item.sdcardPath);
			   	totalImageSelected--;
	            setTitle(getResources().getString(R.string.text_post_image) + " (" + totalImageSelected + ")");
			}
            
        }
    };
    
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            CustomGallery item = adapter.getItem(position);
            Intent data = new Intent().putExtra("single_path", item.sdcardPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };
    
    /**
     * Each run shows a new progress dialog, rebuilds galleryList from the MediaStore off the UI
     * thread, then hands the list to the adapter.
     */
    public class LoadGalleryAsyncTask extends AsyncTask<Void, Void, ArrayList<CustomGallery>> {
		
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		galleryList = new ArrayList<CustomGallery>();
    		progressDialog = new CircularProgressDialog(CustomGalleryActivity.this, null);
    		progressDialog.show();
    	}
    	
    	@Override
    	protected ArrayList<CustomGallery> doInBackground(Void... params) {
    		try 
            {
            	CustomGallery item;
            	
        		String[] projection = {
        			    MediaStore.Images.Media.DATA,
        			    MediaStore.Images.Media._ID,
        			    MediaStore.Images.Media.BUCKET_ID,
        			    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        			};
                
                // Sorted by ascending _id; the reverse at the end puts the highest ID first, e.g.
                // IDs 3, 7, 9 are shown as 9, 7, 3.
                Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id");
                
                if(imagecursor != null && imagecursor.getCount() > 0) {

                    while (imagecursor.moveToNext()) {
                    	item = new CustomGallery();

                        int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int id = imagecursor.getInt(idColumnIndex);
                        String path = imagecursor.getString(dataColumnIndex);
                        
                        item.id = id;
                        item.sdcardPath = path;
                        
                        // An item is marked selected when its ID appears anywhere in
                        // selectedIdList; the int is compared with each unboxed Integer.
                        if (selectedIdList != null && selectedIdList.size() > 0) {
                        	for (int i = 0; i < selectedIdList.size(); i++) {
								if (item.id == selectedIdList.get(i)) {
									item.isSeleted = true;
								}
							}
						}
                        
                        galleryList.add(item);
                    }
                }
            } catch(Exception  e) {
            	e.printStackTrace();
            }
    		
    		Collections.reverse(galleryList);
    		return galleryList;
    	}
    	
    	@Override
    	protected void onPostExecute(ArrayList<CustomGallery> result) 
    	{
    		adapter.addAll(result);
    		checkImageStatus();
    		
    		// checkImageStatus has usually dismissed the dialog already, so this guard keeps
    		// dismiss from running twice.
    		if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
    	}

    }

}
