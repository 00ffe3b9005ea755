/*
 * A square crop selector drawn over an image: a translucent dark layer covers the image except for
 * a clear, white-outlined square with a round handle at each corner. Touching inside the square
 * and moving drags it, while touching near a handle grows or shrinks it about its centre.
 * setMarginTop must be called before setImageToCrop, which builds the square, handles and overlay
 * bitmap that onDraw and onTouchEvent rely on. Each gesture picks a mode on down, applies
 * per-event deltas on move, and repositionBalls keeps the handles on the square's corners.
 * getCropSquare hands out the same RectF the view keeps changing.
 */
package com.norrovex.pullups.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;

import java.util.ArrayList;

public class CropSquare extends View{
    ImageView imageToCrop;
    /**
     * The image is taken to span the full screen width, so widths and clamps use the screen width,
     * not the drawable's.
     */
    int imageWidth = App.screenSize.x;
    int imageHeight;
    int margin_top;

    //square
    private RectF cropSquare;
    //touch events
    private PointF startingpoint = new PointF();
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
    private int mode = NONE;


    /**
     * Smallest side length, in pixels, the square can be shrunk from; shrinking is allowed only
     * while both sides exceed it.
     */
    private final int MIN_ZOOM = 150;
    int screenWidth = App.screenSize.x;
    int screenHeight = App.screenSize.y;
    Context context;
    int groupId = -1;


    //colorballs
    private ArrayList<ColorBall> colorballs = new ArrayList<ColorBall>();
    private int ballID = 0; //0 = TopLeft, 1 = BottomLeft, 2 = BottomRight, 3 = TopRight
    float ballwidth,half_ballwidth; //width and radius of colorballs
    PointF point1, point2, point3, point4;


    Canvas drawCanvas;
    private final Paint cropSquarePaintStyle = new Paint();
    private final Paint paint = new Paint();

    Bitmap imagebitmap;
    Rect imageBounds;
    RectF imageBoundsFloat;
    Bitmap bmp;
    Canvas bitmapCanvas;
    private final Paint eraserPaint = new Paint();


    boolean zooming_out, zooming_in;

    private float dx, dy;


    public CropSquare(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

    }

    public CropSquare(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;

    }

    public CropSquare(Context c) {
        super(c);
        context = c;

    }

    public void setMarginTop(int m_top)
    {
        margin_top = m_top;
    }

    /**
     * The ImageView must already be laid out: its current height becomes the overlay height, and
     * Bitmap.createBitmap rejects a zero height.
     */
    public void setImageToCrop(ImageView resultimageview)
    {
        imageToCrop = resultimageview;
        imageHeight = imageToCrop.getHeight();
        initializeCropView(context);
    }

    public RectF getCropSquare()
    {
        return cropSquare;
    }

    protected void initializeCropView(Context context)
    {
        setFocusable(true);

        imageBounds = imageToCrop.getDrawable().getBounds();
        imageBoundsFloat = new RectF(imageBounds);



        //initialize square
        if(imageBounds.right == imageBounds.bottom)
        {
            //only one way to make that fit
            cropSquare = new RectF(0, 0, imageWidth, imageWidth);
        }
        else if(imageHeight>=imageWidth)
        {
            // A tall image gets a full-width square pushed down by margin_top.
            cropSquare = new RectF(0, margin_top, imageWidth, margin_top+imageWidth);
        }
        else
        {
            // A wide image gets a full-height square centred horizontally, e.g. width 1080 and
            // height 720 give left 180, right 900, a 720 square.
            cropSquare = new RectF((imageWidth - imageHeight)/2, 0,imageWidth - ((imageWidth - imageHeight)/2),imageHeight);

        }

        //initialize colorballs

        point1 = new PointF();
        point1.x = cropSquare.left;
        point1.y = cropSquare.top;
        point2 = new PointF();
        point2.x = cropSquare.left;
        point2.y = cropSquare.bottom;
        point3 = new PointF();
        point3.x = cropSquare.right;
        point3.y = cropSquare.bottom;
        point4 = new PointF();
        point4.x = cropSquare.right;
        point4.y = cropSquare.top;



        // The handle IDs and list positions match the corner order used by repositionBalls and the
        // zoom direction tests.
        colorballs.add(new ColorBall(context, R.drawable.cropball, point1,0));
        colorballs.add(new ColorBall(context, R.drawable.cropball, point2,1));
        colorballs.add(new ColorBall(context, R.drawable.cropball, point3,2));
        colorballs.add(new ColorBall(context, R.drawable.cropball, point4,3));

        ballwidth = colorballs.get(0).getWidthOfBall();
        half_ballwidth = ballwidth/2;


        //initialize paint style

        cropSquarePaintStyle.setAntiAlias(true);
        cropSquarePaintStyle.setDither(true);
        cropSquarePaintStyle.setColor(Color.WHITE);
        cropSquarePaintStyle.setStyle(Paint.Style.STROKE);
        cropSquarePaintStyle.setStrokeWidth(3);

        //overlay bitmap and eraser paint

        bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(bmp);
        bitmapCanvas.drawColor(0x50000000);

        eraserPaint.setAlpha(0);

        // CLEAR mode makes every pixel under a shape drawn with this paint fully transparent,
        // which punches the crop window out of the dim layer.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setColor(Color.WHITE);
        eraserPaint.setStyle(Paint.Style.FILL);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //clear overlay, draw empty crop square on it, then draw it
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawColor(0x50000000);
        bitmapCanvas.drawRect(cropSquare,eraserPaint);
        bitmapCanvas.drawRect(cropSquare,cropSquarePaintStyle);
        canvas.drawBitmap(bmp,0, 0, paint);

        //draw colorballs
        if(mode != DRAG)
        {
            for(ColorBall ball : colorballs){
                canvas.drawBitmap(ball.getBitmap(), ball.getX()-half_ballwidth, ball.getY()-half_ballwidth, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //event handling
        int eventaction = event.getAction();

        float X = event.getX();
        float Y = event.getY();

        // The zoom flags last only for one event, so repositionBalls clamps only during the move
        // that grew the square.
        zooming_out = zooming_in = false;

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                //touch down so check if the finger is on
                //a ball
                startingpoint.set(X, Y);
                // A touch within twice a handle's width of its centre selects that handle and
                // zoom, e.g. a 40 px handle accepts touches up to 80 px away. Otherwise the mode
                // depends only on whether the touch is inside the square.
                for (ColorBall ball : colorballs) {

                    //check if the touch is close enough to the ball
                    // Handles are drawn centred on their corner point.
                    float centerX = ball.getX();
                    float centerY = ball.getY();
                    double radCircle = Math.sqrt( (((centerX-X)*(centerX-X)) + (centerY-Y)*(centerY-Y)) );
                    if(radCircle < ballwidth*2){
                        ballID = ball.getID();
                        mode = ZOOM;
                        break;
                    }

                    if (cropSquare.contains(X, Y)) {
                        mode = DRAG;

                    }
                    else mode = NONE;

                }
                break;

            case MotionEvent.ACTION_UP:

                // The zoom flags were cleared at the top of this method, so on release this only
                // moves the handles.
                repositionBalls();

                zooming_out = zooming_in = false;
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:

                // Deltas are measured from the previous event, because startingpoint is reset
                // after each move.
                dx = X - startingpoint.x;
                dy = Y - startingpoint.y;

                if(mode == DRAG)
                {
                    //move square around inside frame
                    // check bounds
                    if(cropSquare.contains(X,Y)) {
                        if (cropSquare.left <=0 && dx<=0) {
                            dx = 0;
                            cropSquare.left = 0;
                            cropSquare.right = cropSquare.height();
                        }
                        if (cropSquare.right >=imageWidth && dx>=0) {
                            dx = 0;
                            cropSquare.right = imageWidth;
                            cropSquare.left = imageWidth - cropSquare.height();
                        }
                        if (cropSquare.top <=0 && dy<=0) {
                            dy = 0;
                            cropSquare.top = 0;
                            cropSquare.bottom = cropSquare.width();
                        }
                        if (cropSquare.bottom >=imageHeight && dy>=0) {
                            dy = 0;
                            cropSquare.bottom = imageHeight;
                            cropSquare.top = imageHeight - cropSquare.width();
                        }

                        cropSquare.offset(dx, dy);

                    }

                }
                else if(mode == ZOOM)
                {

                    // The larger of the two deltas drives the resize, and a tie keeps dy.
                    float displacement = dy;
                    if (Math.abs(dx) > Math.abs(dy))
                    {
                        displacement = dx;
                    }
                    else if(Math.abs(dx) < Math.abs(dy))
                    {
                        displacement = dy;

                    }

                    // Shrinking is chosen when a top handle (0 or 3) moves down or a bottom handle
                    // (1 or 2) moves up. Inset moves all four sides inward, so a displacement of
                    // 10 shrinks each side by 20 and keeps the centre.
                    if (((ballID == 0 && dy > 0) //shrinking
                            || (ballID == 1 && dy < 0)
                            || (ballID == 2 && dy < 0)
                            || (ballID == 3 && dy > 0)
                    )&& cropSquare.width() > MIN_ZOOM && cropSquare.height() > MIN_ZOOM)
                    {
                        //zoom in
                        zooming_out = false;
                        zooming_in = true;
                        cropSquare.inset(Math.abs(displacement), Math.abs(displacement));
                    }
                    else if(
                            (cropSquare.left > 0 || cropSquare.right < imageWidth) &&
                                    (cropSquare.top > 0 || cropSquare.bottom < imageWidth) &&(cropSquare.top > imageHeight-imageWidth || cropSquare.bottom < imageHeight)
                    )
                    {
                        zooming_out = true;
                        zooming_in = false;
                        // Growing moves all four sides outward by the same amount, and
                        // repositionBalls then pushes the square back inside the image.
                        cropSquare.inset(-Math.abs(displacement), -Math.abs(displacement));
                    }


                }
                repositionBalls();

                startingpoint.set(X, Y);
                break;
        }

        // Every event triggers a redraw, and returning true keeps this view receiving the rest of
        // the gesture after the down event.
        invalidate();
        return true;
    }


    /**
     * After a grow, pulls the square back inside the image, then moves each handle onto its corner
     * of the current rectangle.
     */
    protected void repositionBalls()
    {
        //Check it fits inside image bounds, if not adjust
        if(zooming_out)
        {
            // Snapping left to 0 resets right to the height so the shape stays square.
            if (cropSquare.left <=0 ) {
                cropSquare.left = 0;
                cropSquare.right = cropSquare.height();
            }
            // The overflow is taken off left before right is clamped, so the width is kept.
            if (cropSquare.right >=imageWidth) {
                cropSquare.left = cropSquare.left - (cropSquare.right - imageWidth);
                cropSquare.right = imageWidth;
            }
            if (cropSquare.top <=0) {
                cropSquare.top = 0;
                cropSquare.bottom = cropSquare.width();

            }
            if (cropSquare.bottom >=imageHeight) {
                cropSquare.top = cropSquare.top - (cropSquare.bottom - imageHeight);
                cropSquare.bottom = imageHeight;

            }
            // If the square is taller than the image is wide, the bottom is trimmed, e.g. a 1100
            // px height with a 1080 width loses 20 px.
            if(cropSquare.height() > imageWidth)
            {
                cropSquare.bottom = cropSquare.bottom - (cropSquare.height()-imageWidth);
            }

            // Likewise, the right edge is trimmed when the width exceeds the image height.
            if(cropSquare.width() > imageHeight)
            {
                cropSquare.right = cropSquare.right - (cropSquare.width()-imageHeight);
            }
        }


        // Handles follow the rectangle's corners by list index, so these indices must match the
        // order the balls were added in initializeCropView.
        colorballs.get(0).setX(cropSquare.left);
        colorballs.get(0).setY(cropSquare.top) ;

        colorballs.get(1).setX(cropSquare.left);
        colorballs.get(1).setY(cropSquare.bottom) ;

        colorballs.get(2).setX(cropSquare.right);
        colorballs.get(2).setY(cropSquare.bottom) ;

        colorballs.get(3).setX(cropSquare.right);
        colorballs.get(3).setY(cropSquare.top) ;

    }

}
