package android.frame.camera;

import java.util.List;

public interface CameraCallBack {
	public void method(List<String> dataList);
}
