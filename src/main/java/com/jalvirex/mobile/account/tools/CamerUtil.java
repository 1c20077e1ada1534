/*
 * Picks a camera preview or picture size from a list of supported sizes. The list is sorted by
 * width, smallest first, and the first entry strictly larger than the requested width and height
 * whose aspect ratio is near 1.33 is chosen. One shared instance, created on first use, holds the
 * width comparator.
 */
package com.jalvirex.mobile.account.tools;

import android.hardware.Camera.Size;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamerUtil
{

    private static CamerUtil myCamPara  = null;
    private static final String       TAG = "yan";
    private CameraSizeComparator      sizeComparator;

    private CamerUtil()
    {
        sizeComparator = new CameraSizeComparator();
    }

    public static CamerUtil getInstance()
    {
        if (myCamPara == null)
        {
            myCamPara = new CamerUtil();
            return myCamPara;
        }
        else
        {
            return myCamPara;
        }
    }

    public Size getPreviewSize(List<Size> list, int w, int h)
    {
        // Sorts the caller's list in place, so the caller also sees it reordered by width.
        Collections.sort(list, sizeComparator);

        int i = 0;
        for (Size s : list)
        {
        	Log.e("//////////////", s.width+"   "+s.height);
            i++;
            if ((s.width > w)&&(s.height > h) && equalRate(s, 1.33f))
            {
                Log.i(TAG, "最终设置预览尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
        }
        // If no size matches, the loop runs to the end and the widest size is returned; an empty
        // list makes the index -1, and get throws.
        return list.get(i - 1);
    }

    public Size getPictureSize(List<Size> list, int w, int h)
    {
        Collections.sort(list, sizeComparator);
        int i = 0;
        for (Size s : list)
        {
        	Log.e("````````````````", s.width+"   "+s.height);
            i++;
            if ((s.width > w)&&(s.height > h) && equalRate(s, 1.33f))
            {
                Log.i(TAG, "最终设置图片尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
        }
        return list.get(i - 1);
    }

    
    public boolean equalRate(Size s, float rate)
    {
        // The ratio is width over height: 640x480 gives 1.333 and passes, while 1280x720 gives
        // 1.78, which is 0.45 off, and fails.
        float r = (float) s.width / s.height;
        if ((Math.abs(r - rate)) <= 0.2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public class CameraSizeComparator implements Comparator<Size>
    {
        public int compare(Size lhs, Size rhs)
        {
            // Only widths are compared, so sizes of equal width count as equal, and
            // Collections.sort, being stable, keeps them in their original order.
            if (lhs.width == rhs.width)
            {
                return 0;
            }
            else if (lhs.width > rhs.width)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
