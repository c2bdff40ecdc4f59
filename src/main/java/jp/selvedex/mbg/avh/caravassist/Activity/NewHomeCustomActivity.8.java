package jp.selvedex.mbg.avh.caravassist.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Pair;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import jp.selvedex.mbg.avh.caravassist.Adapter.WidgetBarAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

import org.xml.sax.SAXException;

public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {
    private static final String TAG;
    private int mUnitHeight;
    private int mUnitWidth;
    private String mIconAreaPosition;
    private String dafaultIconAreaPosition;
    private int mBarHeight;
    private int mTitleTop;
    private int mFrameTopInLinear;
    private int mFrameLeft;
    public static int mScreenXGird;
    public static int mScreenYGrid;
    private WidgetBarAdapter mWidgetBarAdapter;
    private List<CommonWidget> mWidgetBarList = new ArrayList<>();
    private List<String> mHomeAreaList = new ArrayList<>();
    private int mWidgetListPosition = 1;

    private void removeFromWidgetBar(int WidgetId) {
        LogUtil.DLog(TAG, "removeFromWidgetBar: " + WidgetId);
        CommonWidget tempWidget = null;
        int widgetListPosition = 0;
        for (int i = 0; i < this.mWidgetBarList.size(); i++) {
            if (((CommonWidget) this.mWidgetBarList.get(i)).getId() == WidgetId) {
                tempWidget = (CommonWidget) this.mWidgetBarList.get(i);
                widgetListPosition = i;
            }
        }
        this.mWidgetBarList.remove(tempWidget);
        this.mWidgetBarAdapter.notifyItemRemoved(widgetListPosition);
        int i2;
        if (WidgetId == 13 || WidgetId == 14 || WidgetId == 15) {
            for (i2 = 0; i2 < this.mWidgetBarList.size(); i2++) {
                if (((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 8 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 6 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 7 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 10 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 11) {
                    ((CommonWidget) this.mWidgetBarList.get(i2)).setClickableStatus(true);
                }
            }
        } else if (WidgetId == 8 || WidgetId == 6 || WidgetId == 7 || WidgetId == 10 || WidgetId == 11) {
            for (i2 = 0; i2 < this.mWidgetBarList.size(); i2++) {
                if (((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 13 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 14 || ((CommonWidget) this.mWidgetBarList.get(i2)).getId() == 15) {
                    ((CommonWidget) this.mWidgetBarList.get(i2)).setClickableStatus(true);
                }
            }
        }
        LogUtil.DLog(TAG, "removeFromWidgetBar: " + WidgetId);
        this.mWidgetBarAdapter.notifyDataSetChanged();
    }

    private Point calLeftTopPoint(float x, float y) {
        LogUtil.DLog(TAG, "calLeftTopPoint dropPoint : (" + x + "," + y + ")");
        int leftTopX = (int) (x - ((float) this.mUnitWidth));
        int leftTopY = (int) (y - ((float) (this.mUnitHeight / 2)));
        if (leftTopX < this.mFrameLeft) {
            leftTopX = this.mFrameLeft;
        }
        if (leftTopX > (this.mUnitWidth * mScreenXGird) + this.mFrameLeft) {
            leftTopX = (this.mUnitWidth * mScreenXGird) + this.mFrameLeft;
        }
        if (this.mWidgetListPosition == 1) {
            if (leftTopY < this.mFrameTopInLinear) {
                leftTopY = this.mFrameTopInLinear;
            }
            if (leftTopY > (this.mUnitHeight * mScreenYGrid) + this.mFrameTopInLinear) {
                leftTopY = (this.mUnitHeight * mScreenYGrid) + this.mFrameTopInLinear;
            }
        } else {
            if (leftTopY < (this.mBarHeight + this.mFrameTopInLinear) + this.mTitleTop) {
                leftTopY = (this.mBarHeight + this.mFrameTopInLinear) + this.mTitleTop;
            }
            if (leftTopY > (((this.mUnitHeight * mScreenYGrid) + this.mBarHeight) + this.mFrameTopInLinear) + this.mTitleTop) {
                leftTopY = (((this.mUnitHeight * mScreenYGrid) + this.mBarHeight) + this.mFrameTopInLinear) + this.mTitleTop;
            }
        }
        LogUtil.DLog(TAG, "calLeftTopPoint X: " + leftTopX);
        LogUtil.DLog(TAG, "calLeftTopPoint Y: " + leftTopY);
        LogUtil.DLog(TAG, "calLeftTopPoint: =====================");
        return new Point(leftTopX, leftTopY);
    }

    private int[] calPointAreaPoints(Point leftTop) {
        LogUtil.DLog(TAG, "calPointAreaPoints: " + leftTop);
        int x1 = (leftTop.x - this.mFrameLeft) / this.mUnitWidth;
        int y1 = this.mWidgetListPosition == 1 ? (leftTop.y - this.mFrameTopInLinear) / this.mUnitHeight : ((leftTop.y - this.mBarHeight) - this.mFrameTopInLinear) / this.mUnitHeight;
        LogUtil.DLog(TAG, "calPointAreaPoints x1: " + x1);
        LogUtil.DLog(TAG, "calPointAreaPoints y1: " + y1);
        LogUtil.DLog(TAG, "calPointAreaPoints: =====================");
        return new int[]{x1, y1};
    }

    private int[] calPointAreaPointsInView(Point leftTop) {
        int x1 = leftTop.x / this.mUnitWidth;
        int y1 = leftTop.y / this.mUnitHeight;
        LogUtil.DLog(TAG, "calPointAreaPointsInView: " + x1);
        LogUtil.DLog(TAG, "calPointAreaPointsInView: " + y1);
        LogUtil.DLog(TAG, "calPointAreaPointsInView:=================== ");
        return new int[]{x1, y1};
    }

    private List<Point> makeLegalPointAreaPoints(Point leftTop, boolean calByScreen) {
        LogUtil.DLog(TAG, "makeLegalPointAreaPoints: " + leftTop);
        int[] gridLeftTop;
        if (calByScreen) {
            gridLeftTop = calPointAreaPoints(leftTop);
        } else {
            gridLeftTop = calPointAreaPointsInView(leftTop);
        }
        List<Point> pointAreaPoints = new ArrayList();
        int x1 = gridLeftTop[0];
        int x2 = x1 + 1;
        if (x1 > mScreenXGird - 2) {
            return pointAreaPoints;
        }
        int y1 = gridLeftTop[1];
        int y2 = y1 + 1;
        if (y1 > mScreenYGrid - 1) {
            return pointAreaPoints;
        }
        pointAreaPoints.add(new Point(x1, y1));
        if (x2 >= mScreenXGird - 1) {
            if (y2 >= mScreenYGrid) {
                return pointAreaPoints;
            }
            pointAreaPoints.add(new Point(x1, y2));
            return pointAreaPoints;
        } else if (y2 >= mScreenYGrid) {
            pointAreaPoints.add(new Point(x2, y1));
            return pointAreaPoints;
        } else {
            pointAreaPoints.add(new Point(x1, y2));
            pointAreaPoints.add(new Point(x2, y2));
            pointAreaPoints.add(new Point(x2, y1));
            return pointAreaPoints;
        }
    }

    private String calPointAreaNo(float x, float y, int position) {
        LogUtil.DLog(TAG, "calPointAreaNo x: " + x);
        LogUtil.DLog(TAG, "calPointAreaNo y : " + y);
        LogUtil.DLog(TAG, "calPointAreaNo title : " + position);
        int gx = (int) (x / ((float) this.mUnitWidth));
        int gy;
        if (this.mWidgetListPosition == 1) {
            gy = (int) (y / ((float) this.mUnitHeight));
        } else {
            gy = (int) (y / ((float) this.mUnitHeight));
        }
        LogUtil.DLog(TAG, "calPointAreaNo gx: " + gx);
        LogUtil.DLog(TAG, "calPointAreaNo gy: " + gy);
        LogUtil.DLog(TAG, "calPointAreaNo: " + ((mScreenXGird * gy) + gx));
        LogUtil.DLog(TAG, "calPointAreaNo: =================");
        return String.valueOf((gy * mScreenXGird) + gx);
    }

    private int[] calPointsDistance(List<Point> points, Point leftTop, boolean calByScreen) {
        int distances[] = new int[points.size()];
        int xInView;
        int yInView;
        if (calByScreen) {
            xInView = leftTop.x;
            yInView = leftTop.y;
        } else {
            xInView = leftTop.x + this.mFrameLeft;
            if (this.mWidgetListPosition == 1) {
                yInView = leftTop.y + this.mFrameTopInLinear;
            } else {
                yInView = (leftTop.y + this.mFrameTopInLinear) + this.mBarHeight;
            }
        }
        for (int i = 0; i < points.size(); i++) {
            int yInPoint;
            int xInPoint = ((Point) points.get(i)).x * this.mUnitWidth;
            if (this.mWidgetListPosition == 1) {
                yInPoint = (((Point) points.get(i)).y * this.mUnitHeight) + this.mFrameTopInLinear;
            } else {
                yInPoint = ((((Point) points.get(i)).y * this.mUnitHeight) + this.mFrameTopInLinear) + this.mBarHeight;
            }
            if (this.mWidgetListPosition == 0) {
                yInPoint += this.mBarHeight;
            }
            Point p2 = new Point(xInPoint + this.mFrameLeft, yInPoint);
            LogUtil.DLog(TAG, "calPointsDistance p2: " + p2);
            LogUtil.DLog(TAG, "calPointsDistance p: " + leftTop);
            distances[i] = (int) Math.sqrt((double) (((p2.x - xInView) * (p2.x - xInView)) + ((p2.y - yInView) * (p2.y - yInView))));
            LogUtil.DLog(TAG, "calPointsDistance: " + distances[i]);
        }
        LogUtil.DLog(TAG, "------------calPointsDistance-----------------");
        return distances;
    }

    private void sortPointsDistance(int[] points) {
        int j;
        for (j = 0; j < points.length - 1; j++) {
            for (int i = 0; i < (points.length - j) - 1; i++) {
                if (points[i] > points[i + 1]) {
                    int temp = points[i];
                    points[i] = points[i + 1];
                    points[i + 1] = temp;
                }
            }
        }
    }

    private void sortPointsDistance(List<Pair<Integer, Point>> pointAreaPoints) {
        int j;
        for (j = 0; j < pointAreaPoints.size() - 1; j++) {
            for (int i = 0; i < (pointAreaPoints.size() - j) - 1; i++) {
                if (((Integer) ((Pair) pointAreaPoints.get(i)).first).intValue() > ((Integer) ((Pair) pointAreaPoints.get(i + 1)).first).intValue()) {
                    // swap the pair at i with the following one
                    Pair<Integer, Point> pair = (Pair) pointAreaPoints.get(i);
                    pointAreaPoints.remove(i);
                    pointAreaPoints.add(i, (Pair) pointAreaPoints.get(i));
                    pointAreaPoints.remove(i + 1);
                    pointAreaPoints.add(i + 1, pair);
                }
            }
        }
    }

    private boolean isWidgetOverHomeWidget(CommonWidget overlayWidget) {
        List<String> overlayAreaList = calWidgetArea(overlayWidget);
        for (int j = 0; j < overlayAreaList.size(); j++) {
            if (this.mHomeAreaList.contains(overlayAreaList.get(j))) {
                return true;
            }
        }
        return false;
    }

    private List<CommonWidget> getSortedWidgetBackupList(int id, Point leftTop) {
        LogUtil.DLog(TAG, "getSortedWidgetBackupList leftTop: " + leftTop);
        LogUtil.DLog(TAG, "getSortedWidgetBackupList start: ");
        List<CommonWidget> mSecondaryWidgetList = new ArrayList();
        List<Point> points = makeLegalPointAreaPoints(leftTop, true);
        for (Point point : points) {
            LogUtil.DLog(TAG, "getSortedWidgetBackupList point area points: " + point);
        }
        if (points.size() != 0) {
            int distances[] = calPointsDistance(points, leftTop, true);
            LogUtil.DLog(TAG, "getSortedWidgetBackupList: " + Arrays.toString(distances));
            List<Pair<Integer, Point>> pointAreaPoints = new ArrayList();
            for (int j = 0; j < distances.length; j++) {
                pointAreaPoints.add(new Pair<>(distances[j], points.get(j)));
            }
            sortPointsDistance(pointAreaPoints);
            for (int i = 0; i < pointAreaPoints.size(); i++) {
                mSecondaryWidgetList.add(new CommonWidget(id, 2, 1, ((Point) ((Pair) pointAreaPoints.get(i)).second).x, ((Point) ((Pair) pointAreaPoints.get(i)).second).y));
            }
        }
        for (int k = 0; k < mSecondaryWidgetList.size(); k++) {
            LogUtil.DLog(TAG, "getSortedWidgetBackupList: " + ((CommonWidget) mSecondaryWidgetList.get(k)).getGrid_location_x() + " , " + ((CommonWidget) mSecondaryWidgetList.get(k)).getGrid_location_y());
        }
        LogUtil.DLog(TAG, "getSortedWidgetBackupList:====================== ");
        return mSecondaryWidgetList;
    }

    public List<String> calWidgetArea(CommonWidget widget) {
        List<String> widgetAreaList = new ArrayList();
        if (widget != null) {
            for (int x = widget.getGrid_location_x(); x < widget.getGrid_location_x() + widget.getGrid_size_x(); x++) {
                for (int y = widget.getGrid_location_y(); y < widget.getGrid_location_y() + widget.getGrid_size_y(); y++) {
                    int areaNo = (mScreenXGird * y) + x;
                    LogUtil.DLog(TAG, "calWidgetArea: " + areaNo);
                    widgetAreaList.add(String.valueOf(areaNo));
                }
            }
        }
        return widgetAreaList;
    }

    public List<Integer> getImageResourcesId(String patternName) {
        List<Integer> imageIdList = new ArrayList();
        Resources resources = getResources();
        for (Field declaredField : R.drawable.class.getDeclaredFields()) {
            declaredField.setAccessible(true);
            String fieldName = declaredField.getName();
            if (fieldName.contains(patternName)) {
                imageIdList.add(Integer.valueOf(resources.getIdentifier(fieldName, "drawable", getPackageName())));
            }
        }
        return imageIdList;
    }

    public int dpToPx(int dp) {
        return Math.round(((float) dp) * (((float) getResources().getDisplayMetrics().xdpi) / 160.0f));
    }

    private int calDistance(Point a, Point b) {
        LogUtil.DLog(TAG, "calDistance a: " + a);
        LogUtil.DLog(TAG, "calDistance b: " + b);
        double distance = Math.sqrt((double) (((a.x - b.x) * (a.x - b.x)) + ((a.y - b.y) * (a.y - b.y))));
        LogUtil.DLog(TAG, "calDistance distance: " + distance);
        LogUtil.DLog(TAG, "calDistance: =============");
        LogUtil.DLog(TAG, "  calDistance distance: " + distance);
        return (int) distance;
    }

    private Pair<List<Integer>, List<CommonWidget>> getDefaultConfig(String CarModelType, String CarModelGrade) {
        try {
            NSDictionary properties = (NSDictionary) ((NSDictionary) ((NSDictionary) ((NSDictionary) PropertyListParser.parse(getAssets().open("CarModelDefaultList.plist"))).objectForKey(CarModelType)).objectForKey(CarModelGrade)).objectForKey("DefaultHSC");
            this.mIconAreaPosition = properties.objectForKey("IconAreaPosition").toJavaObject(String.class);
            NSArray Icons = (NSArray) properties.objectForKey("Icons");
            List<Integer> iconList = new ArrayList();
            for (int i = 0; i < Icons.count(); i++) {
                iconList.add(Integer.valueOf(Icons.objectAtIndex(i).toJavaObject(String.class)));
            }
            List<CommonWidget> widgets = new ArrayList();
            NSArray Widgets = (NSArray) properties.objectForKey("Widgets");
            for (int j = 0; j < Widgets.count(); j++) {
                CommonWidget widgetHSC = new CommonWidget();
                widgetHSC.setGrid_location_x(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_location_x").toJavaObject(String.class)).intValue() - 1);
                widgetHSC.setGrid_location_y(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_location_y").toJavaObject(String.class)).intValue() - 1);
                widgetHSC.setGrid_size_x(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_size_x").toJavaObject(String.class)).intValue());
                widgetHSC.setGrid_size_y(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_size_y").toJavaObject(String.class)).intValue());
                widgetHSC.setId(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("widget_id").toJavaObject(String.class)).intValue());
                widgets.add(widgetHSC);
            }
            return new Pair<>(iconList, widgets);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
            return null;
        } catch (SAXException e3) {
            e3.printStackTrace();
            return null;
        } catch (PropertyListFormatException e4) {
            e4.printStackTrace();
            return null;
        } catch (ParseException e5) {
            e5.printStackTrace();
            return null;
        }
    }

    private Pair<List<Integer>, List<CommonWidget>> getResetDefaultConfig(String CarModelType, String CarModelGrade) {
        try {
            NSDictionary properties = (NSDictionary) ((NSDictionary) ((NSDictionary) ((NSDictionary) PropertyListParser.parse(getAssets().open("CarModelDefaultList.plist"))).objectForKey(CarModelType)).objectForKey(CarModelGrade)).objectForKey("DefaultHSC");
            this.dafaultIconAreaPosition = properties.objectForKey("IconAreaPosition").toJavaObject(String.class);
            NSArray Icons = (NSArray) properties.objectForKey("Icons");
            List<Integer> iconList = new ArrayList();
            for (int i = 0; i < Icons.count(); i++) {
                iconList.add(Integer.valueOf(Icons.objectAtIndex(i).toJavaObject(String.class)));
            }
            List<CommonWidget> widgets = new ArrayList();
            NSArray Widgets = (NSArray) properties.objectForKey("Widgets");
            for (int j = 0; j < Widgets.count(); j++) {
                CommonWidget widgetHSC = new CommonWidget();
                widgetHSC.setGrid_location_x(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_location_x").toJavaObject(String.class)).intValue() - 1);
                widgetHSC.setGrid_location_y(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_location_y").toJavaObject(String.class)).intValue() - 1);
                widgetHSC.setGrid_size_x(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_size_x").toJavaObject(String.class)).intValue());
                widgetHSC.setGrid_size_y(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("grid_size_y").toJavaObject(String.class)).intValue());
                widgetHSC.setId(Integer.valueOf(((NSDictionary) Widgets.objectAtIndex(j)).objectForKey("widget_id").toJavaObject(String.class)).intValue());
                widgets.add(widgetHSC);
            }
            return new Pair<>(iconList, widgets);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
            return null;
        } catch (SAXException e3) {
            e3.printStackTrace();
            return null;
        } catch (PropertyListFormatException e4) {
            e4.printStackTrace();
            return null;
        } catch (ParseException e5) {
            e5.printStackTrace();
            return null;
        }
    }
}
