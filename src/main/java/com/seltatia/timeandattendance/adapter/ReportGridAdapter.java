package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.ReportImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class ReportGridAdapter extends BaseAdapter {
    // Declare Variables
    private Context context;
    private LayoutInflater inflater;
    private List<ReportImageModel> dataList;
    /**
     * Holds the same singleton the constructor configures; getView uses it only for remote
     * addresses.
     */
    ImageLoader imageLoader;

    public ReportGridAdapter(Context context, List<ReportImageModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each model's local id rather than from the position.
        return dataList.get(position).getLocal_id();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the convertView assigned above is overwritten,
            // so no row is recycled.
            itemView = inflater.inflate(R.layout.report_image_grid_row, null);
            Bitmap bm = null;
            ImageView ivid_report_image_grid_row_image = (ImageView) itemView.findViewById(R.id.ividreportimagegridrowimage);

            // Position 0 never reads dataList, so whatever model sits at index 0 is never
            // displayed; the add tile is fixed at 120 by 120 pixels.
            if (position == 0) {

                bm = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.new_grid_item);

                ivid_report_image_grid_row_image.getLayoutParams().height = 120;
                ivid_report_image_grid_row_image.getLayoutParams().width = 120;

                ivid_report_image_grid_row_image.setImageBitmap(bm);

            } else {

                // This is a substring test, so a local path containing either scheme text anywhere
                // would take the remote branch.
                if (!dataList.get(position).getFile().contains("http://") && !dataList.get(position).getFile().contains("https://")) {
                    File imgFile = new File(dataList.get(position).getFile());

                    if (imgFile.exists()) {

                        Uri uri = Uri.fromFile(imgFile);

                        // getBitmap decodes the whole image on the calling thread; an I/O failure
                        // throws and is caught by the outer handler, which returns the row without
                        // an image.
                        bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

                    } else {
                        bm = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.no_image_file);
                    }

                    ivid_report_image_grid_row_image.setImageBitmap(bm);

                } else {

                    try {

                        String imag_url = dataList.get(position).getFile();
                        Log.d("imag_url", imag_url);
                        // displayImage loads asynchronously and sets the result into the view
                        // itself; the listener only logs each stage, and bm stays null on this
                        // path.
                        imageLoader.displayImage(imag_url, ivid_report_image_grid_row_image, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Log.d("hr..", "onLoadingStarted");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d("hr..", "onLoadingFailed");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Log.d("hr..", "onLoadingComplete");
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Log.d("hr..", "onLoadingCancelled");
                            }
                        });

                    } catch (Exception e) {
                        Log.e("GlideException", e.getMessage());
                    }


                }

                // A remote image the loader already set from its memory cache is left in place.
                if (bm != null) {
                    ivid_report_image_grid_row_image.setImageBitmap(bm);
                }
            }

        } catch (Exception e) {
            // Any failure leaves the cell filled only as far as it got and still returns it, so
            // the grid keeps one cell per position.
            Log.e("Exception", e.getMessage());
        }
        return itemView;
    }
}
