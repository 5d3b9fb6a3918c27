/*
 * Backs a three-column photo-picker grid. Position 0 is a camera tile that dismisses the dialog
 * and starts a capture; every other position shows an image with a check mark. Thumbnails come
 * from the shared memory cache, and cache misses are decoded on AsyncTasks. Those tasks start only
 * when scrolling stops or when the first visible range appears, and they are cancelled when
 * scrolling starts. Image views are tagged with their position, so a decoded bitmap lands only on
 * the tile still showing that position. Clicking a tile toggles its path in selectMap up to
 * selectedTotal, updates the OK button count and refreshes the grid.
 */
package android.frame.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.util.BitmapUtil;
import android.frame.util.MemoryCacheUtil;
import android.frame.view.DrawHookView;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 获取图片列表的Adapter
 */
@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {

    /**
     * The two view types keep recycled camera tiles and image tiles apart; position 0 is always
     * the camera tile.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * Written by getView just before a ViewHolder is built, because the ViewHolder constructor
     * adds its image and check views to this layout.
     */
    private RelativeLayout layout;
    /**
     * 图片集合
     */
    public List<AlbumImage> list = new ArrayList<AlbumImage>();

    /**
     * Selected image paths, with the path as both key and value; its size is checked against
     * selectedTotal.
     */
    public Map<String, String> selectMap = new HashMap<String, String>();
    public Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

    private TextView okBtn;
    /**
     * Square tile edge in pixels, e.g. a 1080 px wide screen gives (1080 - 40) / 3 = 346, and the
     * check mark is 346 / 4 = 86 px.
     */
    private Integer itemSize;
    private Context context;//处于的环境
    /**
     * 只有添加所有视图后，第一次触发滚动才会进行异步加载
     */
    public boolean isFirstEnterThisActivity = true;
    private int selectedTotal = 6;
    /**
     * 后台线程集合
     */
    private HashSet<AlbumLoaderTask> albumLoaderTaskList;
    private GridView gridView;
    private AlertDialog alertDialog;
    private RelativeLayout.LayoutParams checkedParams;
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams doTakePhotoParams;
    private CameraUtil cameraUtil;
    /**
     * A 1x1 bitmap painted in the constructor and shown as the placeholder; CENTER_CROP stretches
     * it over the whole tile.
     */
    private Bitmap blankBitmap;

    public AlbumAdapter(Context context, List<AlbumImage> list, TextView okBtn, AlertDialog alertDialog, CameraUtil cameraUtil, int selectedTotal, GridView gridView) {
        this.context = context;
        this.list = list;
        this.alertDialog = alertDialog;
        this.cameraUtil = cameraUtil;
        this.selectedTotal = selectedTotal;
        // The context must be an Activity, since the cast below needs its window manager to read
        // the screen width.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        itemSize = (width - 40) / 3;
        this.okBtn = okBtn;
        this.gridView = gridView;
        // Image loading is driven only by this scroll listener; getView never starts a decode
        // itself.
        gridView.setOnScrollListener(new ScrollListenerImpl());
        albumLoaderTaskList = new HashSet<AlbumLoaderTask>();
        imageParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        checkedParams = new RelativeLayout.LayoutParams(itemSize / 4, itemSize / 4);
        checkedParams.setMargins(0, 10, 10, 10);
        checkedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        doTakePhotoParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        doTakePhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#AA0000"));
        // Drawing the ColorDrawable over the 1x1 canvas fills the single pixel with that colour.
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        drawable.setBounds(0, 0, 1, 1);
        drawable.draw(canvas);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_CAMERA) {
            // The camera tile is rebuilt on every call and any recycled view is ignored; its tag
            // is null because it has no ViewHolder.
            layout = new RelativeLayout(context);
            TextView doTakePhotoView = new TextView(context);
            doTakePhotoView.setText("拍照");
            doTakePhotoView.setBackgroundColor(Color.BLACK);
            doTakePhotoView.setTextColor(Color.WHITE);
            doTakePhotoView.setTextSize(18);
            doTakePhotoView.setGravity(Gravity.CENTER);
            layout.addView(doTakePhotoView, doTakePhotoParams);
            convertView = layout;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    cameraUtil.doTakePhoto((Activity) context);
                }
            });
            convertView.setTag(null);
        } else if (type == TYPE_NORMAL) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new tile sets layout before the ViewHolder is built so that the holder's views
                // go into it; a recycled tile gets its holder back from the tag.
                layout = new RelativeLayout(context);
                convertView = layout;
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AlbumImage albumImage = (AlbumImage) getItem(position);
            holder.bindData(holder.image, convertView, albumImage, position);
        }
        return convertView;
    }

    /**
     * 设置ImageView异步图片
     */
    private void setImageBitmap(final ImageView view, final Bitmap bit, Handler handler, int position) {
        // The view is null when no tile carries the position's tag. A tag that differs from
        // position means the tile now shows another item, so the bitmap is dropped.
        if (view != null) {
            Integer tag = (Integer) view.getTag();
            if (tag.intValue() == position) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bit);
                    }
                });
            }
        }
    }

    /**
     * 后台加载可视项图片：开启线程异步加载
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Runs on the UI thread, so each new Handler posts back there. An exception, such as
            // an index past the list end, is caught and skips the remaining positions.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                AlbumImage albumImage = this.list.get(i);
                String imageUrl = albumImage.path;
                final Bitmap bitmap = MemoryCacheUtil.getInstance().getBitmapFromMemCache(imageUrl);
                // Finds the tile by the boxed position tag set in bindData; it is null if that
                // position has no tile laid out.
                final ImageView imageView = (ImageView) gridView.findViewWithTag(i);
                if (bitmap == null) {
                    AlbumLoaderTask albumLoaderTask = new AlbumLoaderTask(imageView, new Handler(), i);
                    albumLoaderTaskList.add(albumLoaderTask);
                    albumLoaderTask.execute(imageUrl);
                } else {
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有正在下载或等待下载的任务
     */
    public void cancelAllTasks() {
        if (albumLoaderTaskList != null) {
            for (AlbumLoaderTask task : albumLoaderTaskList) {
                // cancel(false) does not interrupt a decode in progress; onCancelled runs instead
                // of onPostExecute, so no bitmap is applied.
                task.cancel(false);
            }
        }
    }

    /**
     * 异步加载图片线程
     */
    class AlbumLoaderTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private int position = 0;
        private Handler handler;

        public AlbumLoaderTask(ImageView imageView, Handler handler, int position) {
            this.imageView = imageView;
            this.position = position;
            this.handler = handler;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // A failed decode is swallowed and returns null, leaving the placeholder. A
                // successful decode is cached, so later binds of this path skip the task.
                bitmap = BitmapUtil.decodeBitmap(params[0]);
                MemoryCacheUtil.getInstance().addBitmapToMemoryCache(params[0], bitmap);
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            albumLoaderTaskList.remove(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Finished tasks leave the set, so cancelAllTasks only reaches tasks still pending.
            albumLoaderTaskList.remove(this);
            if (result != null) {
                setImageBitmap(imageView, result, handler, position);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 这个单页可选择图片布局按钮类
     */
    public class ViewHolder {
        /**
         * Adds the image first and then the check view, so the check mark draws on top. The
         * adapter's layout field must be the same view that is passed in.
         */
        ViewHolder(View view) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEEEEEE);
            layout.addView(image, imageParams);

            checkView = new DrawHookView(context);
            layout.addView(checkView, checkedParams);
            view.setTag(this);
        }

        public ImageView image;
        public DrawHookView checkView;
        public TextView doTakePhotoBtn;

        public void bindData(final ImageView imageView, final View convertView, final AlbumImage albumImage, final int position) {
            try {
                String path = albumImage.path;
                Bitmap bm = MemoryCacheUtil.getInstance().getBitmapFromMemCache(path);
                // Tagging with the position lets loadBitmaps find this view and lets
                // setImageBitmap reject stale results, also when a recycled tile shows a cached
                // image.
                imageView.setTag(position);
                // On a cache miss the placeholder is shown, and the real image arrives when
                // loadBitmaps next runs for this position.
                if (bm == null) {
                    setImageBitmap(imageView, blankBitmap, new Handler(), position);
                } else {
                    imageView.setImageBitmap(bm);
                }
                boolean selectedFlag = albumImage.isChecked;
                checkView.setSelected(selectedFlag);
                if (selectedFlag) {
                    // Selected tiles are drawn at half opacity under a selected check mark.
                    imageView.setAlpha(0.5f);
                } else {
                    imageView.setAlpha(1.0f);
                }
            } catch (Exception e) {

            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    boolean flag = true;
                    String path = albumImage.path;
                    // Selecting a new path is refused once the limit is reached, e.g. with
                    // selectedTotal 6 and six paths chosen, a seventh click only shows a toast.
                    if (selectMap.get(path) == null) {
                        if (selectMap.size() >= selectedTotal) {
                            UIHelper.getInstance().showToast(context, "最多选择" + selectedTotal + "张图片");
                            return;
                        }
                        selectMap.put(path, path);
                    } else {
                        // The stored value equals the key, so this removes the clicked path.
                        selectMap.remove(selectMap.get(path));
                        flag = false;
                    }
                    albumImage.setChecked(flag);
                    // With 3 of 6 chosen, the button reads "确定(3/6)"; with none it reads plain
                    // "确定".
                    int len = selectMap.size();
                    if (len > 0) {
                        okBtn.setText("确定(" + len + "/" + selectedTotal + ")");
                    } else {
                        okBtn.setText("确定");
                    }
                    // Rebinding the visible tiles updates their check marks and opacity to the new
                    // selection.
                    notifyDataSetChanged();
                }
            });
        }
    }


    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    private class ScrollListenerImpl implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Remembers the visible range so the idle-state handler can load exactly these
            // positions.
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // The first callback that has visible items loads them without waiting for a scroll to
            // stop; after that, loading waits for the idle state.
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
                loadBitmaps(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the visible range once scrolling stops; any drag or fling cancels pending
            // decodes so that they do not pile up.
            if (scrollState == SCROLL_STATE_IDLE) {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            } else {
                cancelAllTasks();

            }
        }
    }
}
