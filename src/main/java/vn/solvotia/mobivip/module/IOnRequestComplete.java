package vn.solvotia.mobivip.module;

/** Called on the main thread with the server's reply to a request. */
public interface IOnRequestComplete {
	public void onRequestComplete(String request);
}
