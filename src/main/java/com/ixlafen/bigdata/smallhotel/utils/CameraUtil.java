/*
 * Picks a size from a list of supported output sizes to fit a requested width and height.
 * getOptSize matches width and height separately by the smallest absolute difference.
 * getCloselyPreSize takes an exact match if there is one, otherwise the closest aspect ratio.
 * getOkPreSize looks among sizes of the nearest height and takes the smallest ratio, keeping
 * within 0.2 of the requested ratio when the height matches exactly. Both PreSize methods first
 * swap the request so its width is the longer side.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraUtil {

    /**
     * Width and height may come from different entries, so the returned Size need not be in
     * supportSize. For sizes 1920x1080 and 1280x720 and a 1900x700 view, the width 1920 comes from
     * the first and the height 720 from the second, giving 1920x720. An empty array throws at
     * index 0.
     */
    public static Size getOptSize(Size[] supportSize, int showHeight, int showWith) {
        //输出尺寸大小和预览布局实际大小之间的差
        int[] differValue_withAll = new int[supportSize.length];
        int[] differValue_heightAll = new int[supportSize.length];
        for (int i = 0; i < supportSize.length; i++) {
            Size item = supportSize[i];
            differValue_withAll[i] = Math.abs(item.getWidth() - showWith);
            differValue_heightAll[i] = Math.abs(item.getHeight() - showHeight);
        }
        //取上一步计算出的最小值的positon
        int temp_withPos = 0;
        int temp_heightPos = 0;

        int temp_with = differValue_withAll[0];
        int temp_height = differValue_heightAll[0];
        for (int i = 0; i < differValue_withAll.length; i++) {
            // With <=, the last of several equal width differences wins; the height loop's < keeps
            // the first.
            if (differValue_withAll[i] <= temp_with) {
                temp_with = differValue_withAll[i];
                temp_withPos = i;
            }
        }
        for (int i = 0; i < differValue_heightAll.length; i++) {
            if (differValue_heightAll[i] < temp_height) {
                temp_height = differValue_heightAll[i];
                temp_heightPos = i;
            }
        }
        return new Size(supportSize[temp_withPos].getWidth(), supportSize[temp_heightPos].getHeight());
    }


    /**
     * 获取最优的分辨率
     *
     * @param rawWidth
     * @param rawHeight
     * @param supportSize
     * @return
     */
    public static Size getCloselyPreSize(int rawWidth, int rawHeight, Size[] supportSize) {
        int reqTmpWidth;
        int reqTmpHeight;
            reqTmpWidth = rawWidth;
            reqTmpHeight = rawHeight;

        // Puts the request in landscape form, so 1080x1920 is compared as 1920x1080.
        if (reqTmpWidth < reqTmpHeight) {
            int temp;
            temp = reqTmpWidth;
            reqTmpWidth = reqTmpHeight;
            reqTmpHeight = temp;
        }
        // 先查找是否存在与请求宽高相同的尺寸
        for (Size size : supportSize) {
            // An exact match in that orientation is returned at once.
            if ((size.getWidth() == reqTmpWidth) && (size.getHeight() == reqTmpHeight)) {
                return size;
            }
        }

        // 得到与传入的宽高比最接近的size
        float requestRatio = (float) reqTmpWidth / reqTmpHeight;
        float curRatio;
        float deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : supportSize) {
            curRatio = ((float) size.getWidth()) / size.getHeight();
            deltaRatio = Math.abs(requestRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * 获取最优的分辨率
     *
     * @param rawWidth
     * @param rawHeight
     * @param supportSize
     * @return
     */
    public static Size getOkPreSize(int rawWidth, int rawHeight, Size[] supportSize) {
        int reqTmpWidth;
        int reqTmpHeight;
        reqTmpWidth = rawWidth;
        reqTmpHeight = rawHeight;

        // Puts the request in landscape form before comparing, as getCloselyPreSize does.
        if (reqTmpWidth < reqTmpHeight) {
            int temp;
            temp = reqTmpWidth;
            reqTmpWidth = reqTmpHeight;
            reqTmpHeight = temp;
        }

        // 高度相同且宽高比相差不超过0.2的size中取宽高比最小者
        float requestRatio = (float) reqTmpWidth / reqTmpHeight;
        float curRatio;
        float min = Float.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        Size retSize = null;
        int preY = Integer.MAX_VALUE;
        for (Size size : supportSize) {
            // preY tracks the supported height nearest the request, keeping the first one that
            // reaches the smallest difference.
            if (Math.abs(size.getHeight() - reqTmpHeight) < minHeightDiff) {
                preY = size.getHeight();
                minHeightDiff = Math.abs(size.getHeight() - reqTmpHeight);
            }
            // In the first pass, only sizes whose height equals the request count, and any whose
            // ratio differs by more than 0.2 are skipped. For a 1920x1080 request, 1440x1080
            // (1.333) is skipped and 1920x1080 is kept.
            if (size.getHeight() == reqTmpHeight) {
                curRatio = ((float) size.getWidth()) / size.getHeight();
                if ( Math.abs(curRatio - requestRatio) > 0.2) {
                    continue;
                }
                if (curRatio < min) {
                    min = curRatio;
                    retSize = size;
                }
            }
        }
        // Fallback when no exact-height size passed. It takes the smallest ratio among sizes of
        // the nearest height, ignoring the 0.2 limit. For a 1920x1080 request with only 1280x720
        // and 960x720, it returns 960x720. An empty array returns null.
        if (null == retSize) {
            for (Size size : supportSize) {
                if (size.getHeight() == preY) {
                    curRatio = ((float) size.getWidth()) / size.getHeight();
                    if (curRatio < min) {
                        min = curRatio;
                        retSize = size;
                    }
                }
            }
        }
        return retSize;
    }
}
