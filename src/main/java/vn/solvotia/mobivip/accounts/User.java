/*
 * Extends the shared account User with the app's profile fields: contact data, interests, location
 * codes, activity counters and the access token. valueOf copies each field from a server JSON
 * object only when its key is present and non-null, then hands the object to the base class. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * after the base class's own data, and CREATOR rebuilds instances through that constructor.
 * getAccountList turns a users array into a list of these objects.
 */
package vn.solvotia.mobivip.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.util.Const;

public class User extends vn.solvotia.account.User implements Cloneable{
    /**
     * Filled by the caller after parsing, never by valueOf, yet still carried through parcels.
     */
    protected String accessToken;
    protected String group_name;
    protected String active_date;
    protected int totalCheckIn;
    protected int totalLike;
    protected int totalFavorite;

    protected String register_date;
    protected String phone;
    protected String birthday;
    /**
     * Starts at -1 in initialize and is replaced only when the JSON has a non-null sex key.
     */
    protected int sex;
    protected String intro;
    protected int totalComment;
    protected int totalimage;
    /**
     * Filled from the Const.average key in valueOf, not from a key named rating.
     */
    protected double rating;
    protected String school;
    protected String job;
    protected String film;
    protected String music;
    protected String sport;
    protected String company;
    protected String story;
    protected String address;
    /**
     * province and district are integer codes that initialize sets to 0.
     */
    protected int province;
    protected int district;
    protected String yahoo;
    protected String facebook;

    @Override
    protected void initialize(){
        super.initialize();
        active_date=new String();
        phone=new String();
        register_date=new String();
        school = new String();
        intro = new String();
        job=new String();
        company= new String();
        sport=new String();
        music=new String();
        story=new String();
        address=new String();
        yahoo=new String();
        group_name=new String();
        facebook=new String();
        sex=-1;
        district=0;
        province=0;
    };

    public User() {}

    /**
     * Delegates entirely to the base JSON constructor; no child field is read here directly.
     */
    public User(JSONObject paramObj){
        super(paramObj);
        Log.d(TAG,"child constructor");
    }

    /**
     * Reads the child fields in exactly the order writeToParcel writes them, after the base
     * constructor has consumed its own part. A new field must be added at the same position in
     * both methods.
     */
    public User(Parcel source){
        super(source);
        this.register_date = source.readString();
        this.active_date = source.readString();
        this.birthday = source.readString();
        this.phone = source.readString();
        this.intro = source.readString();
        this.sex = source.readInt();
        this.totalComment = source.readInt();
        this.totalimage = source.readInt();
        this.accessToken = source.readString();
        this.group_name = source.readString();
        this.totalCheckIn = source.readInt();
        this.totalLike = source.readInt();
        this.totalFavorite = source.readInt();
        this.rating = source.readDouble();
        this.school = source.readString();
        this.job = source.readString();
        this.film = source.readString();
        this.music = source.readString();
        this.sport = source.readString();
        this.company = source.readString();
        this.story = source.readString();
        this.address = source.readString();
        this.province = source.readInt();
        this.district = source.readInt();
        this.yahoo = source.readString();
        this.facebook = source.readString();
    }

    @Override
    public String toString(){
        String str = super.toString();
        str += " child user::::"+this.film+"::"+this.school;
        return str;
    }
    @Override
    protected void valueOf(JSONObject userObject) throws JSONException {
        Log.d(TAG,"child valueof:"+userObject.toString());
        if(!userObject.isNull(Const.average))
            setRating(userObject.getDouble(Const.average));
        if(!userObject.isNull("phone"))
            setPhone(userObject.getString("phone"));
        if (!userObject.isNull(Const.birthday))
            setBirthday(userObject.getString(Const.birthday));
        if(!userObject.isNull(Const.intro))
            setIntro(userObject.getString(Const.intro));
        if(!userObject.isNull(Const.school))
            setSchool(userObject.getString(Const.school));
        if(!userObject.isNull(Const.job))
            setJob(userObject.getString(Const.job));
        if(!userObject.isNull(Const.film)) {
            Log.d(TAG,"child valueof film:"+userObject.getString(Const.film));
            setFilm(userObject.getString(Const.film));
        }
        if(!userObject.isNull(Const.sport))
            setSport(userObject.getString(Const.sport));
        if(!userObject.isNull(Const.music))
            setMusic(userObject.getString(Const.music));
        if(!userObject.isNull(Const.company))
            setCompany(userObject.getString(Const.company));
        if(!userObject.isNull(Const.story))
            setStory(userObject.getString(Const.story));
        if(!userObject.isNull(Const.province))
            setProvince(userObject.getInt(Const.province));
        if(!userObject.isNull(Const.district))
            setDistrict(userObject.getInt(Const.district));
        if(!userObject.isNull("address"))
            setAddress(userObject.getString("address"));
        if(!userObject.isNull(Const.yahoo))
            setYahoo(userObject.getString(Const.yahoo));
        if(!userObject.isNull(Const.facebook))
            setFacebook(userObject.getString(Const.facebook));
        if(!userObject.isNull(Const.group_name))
            setGroupName(userObject.getString(Const.group_name));
        if(!userObject.isNull(Const.sex))
            setSex(userObject.getInt(Const.sex));
        if (!userObject.isNull(Const.totalcomment))
            setTotalComment(userObject.getInt(Const.totalcomment));
        if (!userObject.isNull(Const.totalimage))
            setTotalimage(userObject.getInt(Const.totalimage));
        // The count is read as a string and parsed with Integer.parseInt: "12" gives 12, while a
        // non-numeric value throws NumberFormatException rather than JSONException.
        if (!userObject.isNull(Const.totalCheckIn))
            setTotalCheckIn(Integer.parseInt(userObject.getString("total_checkin")));
        if (!userObject.isNull("total_like"))
            setTotalLike(userObject.getInt("total_like"));
        if (!userObject.isNull("total_favorite"))
            setTotalFavorite(userObject.getInt("total_favorite"));
        if (!userObject.isNull("active_date"))
            setActiveDate(userObject.getString("active_date"));
        // register_date has no setter and is assigned directly.
        if (!userObject.isNull("register_date"))
            this.register_date = userObject.getString("register_date");
        super.valueOf(userObject);
    }

    @Override
    public String getEmail(){
        // Falls back from email to phone to the literal N/A. An empty email with phone "123" gives
        // "123", and both empty gives N/A. Both fields must be non-null, because isEmpty is called
        // on each.
        return !(email.isEmpty()) ? email : !(phone.isEmpty()) ? phone:"N/A";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setGroupName(String group_name){
        this.group_name = group_name;
    }

    public String getGroupName(){
        return this.group_name;
    }

    public String getActiveDate() {
        return this.active_date;
    }

    public void setActiveDate(String active_date) {
        this.active_date = active_date;
    }

    public int getTotalCheckIn() {
        return this.totalCheckIn;
    }

    public void setTotalCheckIn(int totalCheckIn) {
        this.totalCheckIn = totalCheckIn;
    }

    public int getTotalLike() {
        return this.totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public int getTotalFavorite() {
        return this.totalFavorite;
    }

    public void setTotalFavorite(int totalFavorite) {
        this.totalFavorite = totalFavorite;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    public int getTotalimage() {
        return totalimage;
    }

    public void setTotalimage(int totalimage) {
        this.totalimage = totalimage;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Throws JSONException if users is missing or an element is not an object, and an empty array
     * gives an empty list. Each element goes through the JSON constructor, so list order matches
     * array order.
     */
    public static ArrayList<User> getAccountList(JSONObject paramObject) throws JSONException {
        ArrayList<User> userList = new ArrayList<User>();
        JSONArray userArray = paramObject.getJSONArray("users");
        for(int i = 0; i < userArray.length(); i++){
            JSONObject userObject = userArray.getJSONObject(i);
            User user = new User(userObject);
            userList.add(user);
        }

        return userList;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFilm() {
        return film;
    }

    public void setFilm(String film) {
        this.film = film;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getYahoo() {
        return yahoo;
    }

    public void setYahoo(String yahoo) {
        this.yahoo = yahoo;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    @Override
    public User clone() throws CloneNotSupportedException {
        return (User)super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.register_date);
        dest.writeString(this.active_date);
        dest.writeString(this.birthday);
        dest.writeString(this.phone);
        dest.writeString(this.intro);
        dest.writeInt(this.sex);
        dest.writeInt(this.totalComment);
        dest.writeInt(this.totalimage);
        dest.writeString(this.accessToken);
        dest.writeString(this.group_name);
        dest.writeInt(this.totalCheckIn);
        dest.writeInt(this.totalLike);
        dest.writeInt(this.totalFavorite);
        dest.writeDouble(this.rating);
        dest.writeString(this.school);
        dest.writeString(this.job);
        dest.writeString(this.film);
        dest.writeString(this.music);
        dest.writeString(this.sport);
        dest.writeString(this.company);
        dest.writeString(this.story);
        dest.writeString(this.address);
        dest.writeInt(this.province);
        dest.writeInt(this.district);
        dest.writeString(this.yahoo);
        dest.writeString(this.facebook);
    }

    /**
     * Android needs this public static CREATOR to rebuild parcelled instances. createFromParcel
     * uses the Parcel constructor, and newArray allocates typed arrays.
     */
    public final static Parcelable.Creator<User> CREATOR =new Parcelable.Creator<User>(){
        @Override
        public User createFromParcel(Parcel source) {
            User obj=new User(source);
            return obj;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

    };
}
