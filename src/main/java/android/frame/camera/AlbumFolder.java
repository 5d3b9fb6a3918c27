package android.frame.camera;

import java.util.List;

/**
 * A directory of images; two folders are equal when their paths are.
 */
class AlbumFolder {
	String name;
	String path;
	AlbumImage cover;
	List<AlbumImage> images;

	@Override
	public boolean equals(Object o) {
		return o instanceof AlbumFolder && path != null && path.equals(((AlbumFolder) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
