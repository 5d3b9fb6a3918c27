package android.frame.camera;

/**
 * One image of the album picker.
 */
class AlbumImage {
	String path;
	String name;
	long time;
	boolean isChecked = false;

	AlbumImage(String path, String name, long time) {
		this.path = path;
		this.name = name;
		this.time = time;
	}

	void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
