/*
 * Holds one PDF annotation built from server JSON. Type 4 is a numbered note with a position,
 * state, finish time and executor; the other types carry a path string that is parsed into a Path,
 * and type 1 also keeps an arrow's start and end points. The class is Serializable so it can
 * travel in bundles and intents. Its Path and PointF fields are transient, so readObject rebuilds
 * them from the saved path string and position. Drawing and hit testing switch on the type, and
 * the arrowhead shape and the paints are static, created once and reused.
 */
package com.BraroTra.ZWCAD.PDF;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.graphics.path.PathParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ZWPDFNoteItem implements Serializable{

	/**
	 * Type 1 is an arrow, 2 and 3 are stroked and filled shapes, and 4 is a numbered note. Any
	 * other type is not drawn but is still hit-tested against its path.
	 */
	private int mNoteType;
	
	/* Note identifier read from "noteuuid" */	
	private String mNoteUUID;
	
	/* Path data read from "pathD" */
	private String mPathString = null;	
	
	/**
	 * Not serialized; readObject rebuilds it from mPathString or the note position.
	 */
	private transient Path mPath = null;
	private transient Path mHitTestPath = null;

	private transient PointF mStartPoint = null;
	private transient PointF mEndPoint = null;
	
	private int mNoteNum;
	private float mLocationX;
	private float mLocationY;
	
	private int mNoteState;
	/**
	 * Null means no finish time; otherwise built from a timestamp in seconds.
	 */
	private Date mFinishTime = null;
	
	private String mExecutorID = null;
	
	/**
	 * Returns null when the entry cannot be drawn: a path string that parses to nothing, an arrow
	 * without end points, a type 4 missing noteNo or position, or any other type with no path.
	 */
	public static ZWPDFNoteItem newInstance(JSONObject root) {
		ZWPDFNoteItem pdfNoteItem = new ZWPDFNoteItem();
        pdfNoteItem.mNoteType = root.optInt("type");

        pdfNoteItem.mNoteUUID = root.optString("noteuuid");

        pdfNoteItem.mPathString = root.optString("pathD", null);
        // The literal text "null" is treated the same as a missing path.
        if (pdfNoteItem.mPathString != null && !pdfNoteItem.mPathString.equalsIgnoreCase("null")) {
            pdfNoteItem.mPath = PathParser.parsePath(pdfNoteItem.mPathString);
            if (pdfNoteItem.mPath == null || pdfNoteItem.mPath.isEmpty()) {
                return null;
            }
            // Type 1: arrow
            if (pdfNoteItem.mNoteType == 1) {
                // The end points are static results of the most recent parse, so they are read
                // immediately after parsePath.
                if (PathParser.startPoint == null || PathParser.endPoint == null) {
                    return null;
                }
                pdfNoteItem.mStartPoint = PathParser.startPoint;
                pdfNoteItem.mEndPoint = PathParser.endPoint;
            }
        }

        // Type 4: numbered note
        if (pdfNoteItem.mNoteType == 4) {
            if (root.isNull("noteNo")|| root.isNull("position_x") || root.isNull("position_y")) {
                return null;
            }
			pdfNoteItem.mNoteNum = root.optInt("noteNo");

			pdfNoteItem.mLocationX = (float)root.optDouble("position_x");
			pdfNoteItem.mLocationY = (float)root.optDouble("position_y");
			
			pdfNoteItem.mNoteState = root.optInt("noteState");
		    long ts = root.optLong("finishTimeStamp");
		    if (ts != 0) {
		        // Timestamps are seconds, so they are multiplied by 1000 for Date's milliseconds;
		        // for example, 1500 becomes 1500000 ms. Zero, which is also what optLong gives for
		        // a missing key, means no finish time.
		        pdfNoteItem.mFinishTime = new Date(ts * 1000);
		    } else {
		        pdfNoteItem.mFinishTime = null;
		    }
            // Starts empty; refreshWithJSONObject or setExecutor fills it later.
            pdfNoteItem.mExecutorID = "";
        } else if (pdfNoteItem.mPath == null) {
            return null;
        }
		return pdfNoteItem;
	}
	
	/**
	 * Rebuilds the transient path and arrow points after default deserialization, repeating
	 * newInstance's parsing. For type 4, the path becomes a square around the location.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    // default deserialization
		in.defaultReadObject();

		if (mPathString!= null && !mPathString.equalsIgnoreCase("null")) {
			mPath = PathParser.parsePath(mPathString);
            if (mPath == null || mPath.isEmpty()) {
                return;
            }
            if (mNoteType == 1) {
                if (PathParser.startPoint == null || PathParser.endPoint == null) {
                    return;
                }
			    mStartPoint = PathParser.startPoint;
			    mEndPoint = PathParser.endPoint;
            }
		}

		if (mNoteType == 4) {
			mPath = new Path();
			// The square spans 25 units on each side: a location of (100, 200) gives the rectangle
			// 75 to 125 by 175 to 225.
			mPath.addRect(mLocationX - 25, mLocationY - 25, mLocationX + 25, mLocationY + 25, Direction.CW);
		}
	}
	
	/**
	 * Overwrites only the executor, state and finish time from a detail response; a missing
	 * executorID becomes empty and a zero timestamp clears the date.
	 */
	public void refreshWithJSONObject(JSONObject root) {
		mExecutorID = root.optString("executorID", "");
        mNoteState = root.optInt("noteState");
		long ts = root.optLong("finishTimeStamp", 0);
		if (ts != 0) {
            mFinishTime = new Date(ts * 1000);
		} else {
			mFinishTime = null;
		}
	}

	public int getNoteType() {
		return mNoteType;
	}

	public String getIssueUUID() {
		return mNoteUUID;
	}

    public int getIssueNo() { return mNoteNum; }

	public float getLocationX() {
		return mLocationX;
	}

	public float getLocationY() {
		return mLocationY;
	}

	public String formatFinishTime() {
		if (mFinishTime == null) {
			return "";
		}
		return formatFinishTime(mFinishTime);
	}

	/**
	 * Renders only the date part, as year-month-day in the device's default time zone.
	 */
	public String formatFinishTime(Date finishTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		simpleDate.setTimeZone(TimeZone.getDefault());
		return simpleDate.format(finishTime);
	}
	
	public void setFinishTime(Date finishTime) {
		mFinishTime = finishTime;
	}

    public int getNoteState() {
        return mNoteState;
    }

    public void updateNoteState(int newState) { mNoteState = newState; }

	public String getExecutorID() {
		return mExecutorID;
	}

	public void setExecutor(String executorID) {
		mExecutorID = executorID;
	}

	public void draw(Canvas canvas, Paint strokePaint, Paint fillPaint, Matrix matrix) {

		if (mNoteType == 1) {
			canvas.drawPath(mPath, strokePaint);
			canvas.save();

			// The angle is measured from the +y axis, because the arrowhead points along +y.
			// Rotating by its negative turns the head along the line. For a line with dx 10 and dy
			// 0, the angle is 90, and rotating by -90 maps the tip (0,16) to (16,0).
			float tana = (float) Math.toDegrees(Math.atan2(mEndPoint.x - mStartPoint.x, mEndPoint.y - mStartPoint.y));
			canvas.translate(mEndPoint.x, mEndPoint.y);
			canvas.rotate(-tana);
			canvas.drawPath(getArrowPath(), getArrowPaint());

			canvas.restore();
		} else if (mNoteType == 2 || mNoteType == 3) {
			canvas.drawPath(mPath, strokePaint);
			canvas.drawPath(mPath, fillPaint);
		} else if (mNoteType == 4) {
            float[] point = new float[]{ mLocationX, mLocationY };
            // The note position is mapped through the matrix, so the circle's radius of 15 times
            // density is in screen units and does not scale.
            matrix.mapPoints(point);

            Path notePath = new Path();
            notePath.addCircle(point[0], point[1], ScreenUtils.density * 15.0f, Direction.CW);
			Paint fill = new Paint();
			fill.setStyle(Paint.Style.FILL);
			// State 2 is red, 3 is dark grey, and 1 or any other value is blue.
			switch (mNoteState) {
				case 2:fill.setARGB(0xff, 0xff, 0x00, 0x00);break;
				case 1: fill.setARGB(0xff, 0x00, 0x00, 0xff);break;
				case 3: fill.setARGB(0xff, 0x33, 0x33, 0x33);break;
				default:fill.setARGB(0xff, 0x00, 0x00, 0xff);break;
			}
			canvas.drawPath(notePath, fill);

            Paint tPaint = getTextPaint();

            String noteNumStr = String.format("%d", mNoteNum);
            Rect bounds = new Rect();
            tPaint.getTextBounds(noteNumStr, 0, noteNumStr.length(), bounds);

            // The text is centred horizontally by half its measured width and lowered by half its
            // bounds height to centre it on the point.
            float xPos = point[0] - (tPaint.measureText(noteNumStr) / 2);
            float yPos = point[1] + (bounds.height()/2);
            canvas.drawText(noteNumStr, xPos, yPos, getTextPaint());
		}
	}

    /**
     * Builds a square extending 22 times density on each side of (x, y) and maps it through the
     * matrix. It reports a hit when that square overlaps the shape; for type 4, it checks whether
     * the note's location lies inside the square.
     */
    public boolean hitTest(float x, float y, Matrix matrix) {
        RectF hitRect = new RectF(x - 22 * ScreenUtils.density, y - 22 * ScreenUtils.density, x + 22 * ScreenUtils.density, y + 22 * ScreenUtils.density);
        matrix.mapRect(hitRect);

        Path rectPath = new Path();
        rectPath.addRect(hitRect, Direction.CW);

        Path shapePath = new Path();
        boolean resultPathIsEmpty;
        if (mNoteType == 1) {
            if (mHitTestPath == null) {
                mHitTestPath = new Path();
                mHitTestPath.addRect(-1, 0, 1, 1, Direction.CW);
                float tana = (float) Math.toDegrees(Math.atan2(mEndPoint.x - mStartPoint.x, mEndPoint.y - mStartPoint.y));
                float lineLen = (float) Math.sqrt((mEndPoint.x - mStartPoint.x) * (mEndPoint.x - mStartPoint.x) + (mEndPoint.y - mStartPoint.y)
                        * (mEndPoint.y - mStartPoint.y));
                Matrix arrowMatrix = new Matrix();
                arrowMatrix.preTranslate(mStartPoint.x, mStartPoint.y);
                arrowMatrix.preRotate(-tana);
                arrowMatrix.preScale(1, lineLen);
                mHitTestPath.transform(arrowMatrix);
            }

            shapePath.set(mHitTestPath);

        } else if (mNoteType == 2 || mNoteType == 3) {
            shapePath.set(mPath);
        } else if (mNoteType == 4) {
            return hitRect.contains(mLocationX, mLocationY);
        } else {
            shapePath.set(mPath);
        }


        // Intersecting the shape with the square leaves a non-empty path exactly when the two
        // overlap.
        shapePath.op(rectPath, Path.Op.INTERSECT);

        resultPathIsEmpty = shapePath.isEmpty();


        return !resultPathIsEmpty;
    }

	/**
	 * The shared arrowhead is a triangle 10 units wide with its base on the x axis and its tip at
	 * (0,16). Drawn at the end point after rotation, its tip extends beyond the line's end.
	 */
	private static Path sArrowPath = null;
    public static Path getArrowPath() {
		if (sArrowPath == null) {
			Path path = new Path();
			path.moveTo(-5, 0);
			path.lineTo(0, 16);
			path.lineTo(5, 0);
			path.close();
			sArrowPath = path;
		}

		return sArrowPath;
	}

	private static Paint sArrowPaint = null;
	private Paint getArrowPaint() {
		if (sArrowPaint == null) {
			Paint paint = new Paint();
			paint.setARGB(0xff, 0xff, 0x00, 0x00);
			paint.setStyle(Paint.Style.FILL);

			sArrowPaint = paint;
		}

		return sArrowPaint;
	}

	private static Paint sTextPaint = null;
    /**
     * One white, size-32 paint is shared by every numbered note.
     */
    private Paint getTextPaint() {
        if (sTextPaint == null) {
            Paint paint = new Paint();
            paint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setTextSize(32);

            sTextPaint = paint;
        }

        return sTextPaint;
    }
}
