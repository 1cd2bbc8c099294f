/*
 * Shows one picture with a delete button, inflated from a layout when the view is built.
 * setPicPath loads the image through the supplied FinalBitmap and keeps the path, which
 * getFilePath and delFile then use. Tapping the delete button only tells the Del listener which
 * ExMImage was tapped; removing the view or the file is left to that listener.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvara.android.zface.R;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class ExMImage extends LinearLayout {
    Del mDel;
    private Context mContext;

    private FinalBitmap mFinalBitmap;
    private String picPath = "";

    public ExMImage(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ExMImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * 填充图片
     *
     * @param picPath
     * @param finalBitmap
     */
    public void setPicPath(String picPath, FinalBitmap finalBitmap) {
        this.mFinalBitmap = finalBitmap;
        this.picPath = picPath;
        View pic = findViewById(R.id.imageView1);
        // A null or empty path skips loading and leaves the image view as it was.
        if (this.picPath != null && this.picPath.length() != 0) {
            mFinalBitmap.display(pic, this.picPath);
        }
    }

    public File getFilePath() {
        return new File(this.picPath);
    }

    public void delFile() {
        File file = new File(this.picPath);
        if (file.exists()) {
            file.delete();
        }

    }

    private void initView() {
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so it
        // fills this LinearLayout.
        View v = LayoutInflater.from(mContext).inflate(R.layout.linearlayout_image, null);
        this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.imgDel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDel != null) {
                    mDel.DelImgListener(ExMImage.this);
                }
            }
        });
    }

    public void setDelListener(Del del) {
        mDel = del;
    }

    public interface Del {
        void DelImgListener(ExMImage image);
    }

}
