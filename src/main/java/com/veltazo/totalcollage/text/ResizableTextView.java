/*
 * Shows a single-line text label that the user can drag, rotate and resize on the collage, with
 * handles for rotating, deleting and sending it back. A hidden AutofitTextView holds the text,
 * size and rotation and supplies measurements, while a MagicTextView laid out in the same box
 * draws the visible text with outline and shadow. The geometry is kept around a center point:
 * baseAngle and baseRadius describe the measured half-diagonal, and radius is the current
 * half-diagonal. layoutChildren turns these values, plus the rotation, into child bounds, handle
 * positions and the four corner points used for hit testing. The touch listeners change the
 * offset, rotation or radius and then call layoutChildren again.
 */
package com.veltazo.totalcollage.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.veltazo.totalcollage.ActivityEditCollage;
import com.veltazo.totalcollage.LayoutState;
import com.veltazo.totalcollage.R;
import com.veltazo.totalcollage.collage.CollageRenderView;
import com.veltazo.totalcollage.imageloader.Geometry;

import me.grantland.widget.AutofitTextView;

public class ResizableTextView
  extends ViewGroup
{
  private Paint borderPaint;
  private Context context;
  private float baseAngle;
  private float baseRadius;
  private float radius;
  private float startRotation;
  private float radiusOffset;
  private float touchAngle;
  private int centerX;
  private int centerY;
  private View deleteHandle;
  private View sendBackHandle;
  private View rotateHandle;
  private boolean dragging;
  private float strokeWidth;
  private float shadowWidth;
  /**
   * Corners of the rotated box in this view's coordinates. At zero rotation the order is
   * bottom-right, top-right, top-left, bottom-left. layoutChildren fills them and the drag hit
   * test reads them.
   */
  float[] handleX;
  float[] handleY;
  /**
   * Index 0 is the text fill color, 1 the outline color and 2 the shadow color, as read by
   * layoutChildren and applyStyle.
   */
  private int[] colors;
  private boolean outlineEnabled = true;
  private boolean shadowEnabled = true;
  /**
   * Shift of the box center from the middle of this view, set by dragging.
   */
  int offsetX = 0;
  int offsetY = 0;
  /**
   * True until updateCenter has derived baseAngle and baseRadius from the current text view.
   * setText and setTypeface set it to true again.
   */
  private boolean needsMeasure = true;
  private AutofitTextView textView;
  private MagicTextView magicView;
  
  /**
   * Leaves every field at its default. All setup happens in the other constructor.
   */
  public ResizableTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public ResizableTextView(Context context, AutofitTextView textView, final View rotateView, View deleteView, View sendBackView)
  {
    super(context);
    this.context = context;
    // A ViewGroup skips onDraw by default; this turns drawing back on.
    setWillNotDraw(false);
    this.colors = new int[] { Color.WHITE, context.getResources().getColor(R.color.appBlue), -2013265920 };
    this.borderPaint = new Paint();
    this.borderPaint.setColor(getResources().getColor(R.color.appBlue));
    this.borderPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.stroke_size_small));
    this.borderPaint.setAntiAlias(true);
    this.borderPaint.setStyle(Paint.Style.STROKE);
    this.borderPaint.setDither(true);
    this.textView = textView;
    this.magicView = new MagicTextView(context);
    this.magicView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    this.rotateHandle = rotateView;
    this.deleteHandle = deleteView;
    this.sendBackHandle = sendBackView;
    // measure(0, 0) passes an UNSPECIFIED spec, so each child takes its natural size, which
    // layoutChildren reads back through getMeasuredWidth and getMeasuredHeight.
    rotateView.measure(0, 0);
    deleteView.measure(0, 0);
    sendBackView.measure(0, 0);
    textView.setMaxLines(1);
    textView.measure(0, 0);
    textView.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.text_max_size));
    textView.setEnabled(false);
    textView.setTextColor(this.colors[0]);
    // The AutofitTextView is laid out but never shown; magicView draws the visible text within the
    // same bounds.
    textView.setVisibility(View.INVISIBLE);
    this.magicView.setMaxLines(1);
    this.magicView.setBackgroundResource(R.drawable.border);
    this.magicView.setGravity(Gravity.LEFT);
    this.magicView.setTextColor(this.colors[0]);
    this.magicView.setText(textView.getText());
    this.magicView.setTypeface(Typeface.DEFAULT);
    this.handleX = new float[4];
    this.handleY = new float[4];
    // Children added later draw on top, so the handles sit above both text views.
    addView(this.magicView);
    addView(textView);
    addView(sendBackView);
    addView(deleteView);
    addView(rotateView);
    // This runs while the view still has zero size, so the first center equals the offset.
    // onLayout repeats the work once real bounds exist.
    layoutChildren();
    setOnTouchListener(new View.OnTouchListener()
    {
      private int downY;
      private boolean isMoving;
      private int downX;
      
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        boolean handled;
        // When ActivityEditCollage.currentPanel equals 6, every event is left unhandled.
        if (ActivityEditCollage.currentPanel == 6)
        {
          handled = false;
        }
        else
        {
          if (event.getAction() == MotionEvent.ACTION_DOWN)
          {
            // Only start a drag when the touch lands inside the rotated text box
            if (Geometry.isPointInPolygon(ResizableTextView.this.handleX, ResizableTextView.this.handleY, 4, event.getX(), event.getY()))
            {
              if (!ResizableTextView.this.equals(LayoutState.textManager.getSelectedText())) {
                ResizableTextView.this.select();
              }
              this.isMoving = true;
              // The grab point is stored relative to the current offset so the box does not jump.
              // With offset 10 and a touch at 110, downX is 100; moving to 150 then gives an
              // offset of 50.
              this.downX = ((int)event.getX() - ResizableTextView.this.offsetX);
              this.downY = ((int)event.getY() - ResizableTextView.this.offsetY);
              handled = true;
            }
            else
            {
              // Clearing isMoving makes move events that follow a touch outside the box do
              // nothing.
              this.isMoving = false;
              handled = false;
            }
          }
          else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (this.isMoving))
          {
            ResizableTextView.this.offsetX = ((int)event.getX() - this.downX);
            ResizableTextView.this.offsetY = ((int)event.getY() - this.downY);
            ResizableTextView.this.layoutChildren();
            handled = true;
          }
          else
          {
            handled = false;
          }
        }
        return handled;
      }
    });
    // Returning true for every event, including ACTION_DOWN, keeps the move and up events of the
    // gesture coming to this handle.
    rotateView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        // Handle events arrive in the handle's own coordinates. Shifting them by the handle's
        // position converts them to this view's coordinates, which the bounds check in beginRotate
        // and the center math expect.
        event.offsetLocation(rotateView.getX(), rotateView.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          ResizableTextView.this.beginRotate(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          ResizableTextView.this.dragRotation(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          ResizableTextView.this.applyRotation(event);
        }
        return true;
      }
    });
    deleteView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        event.offsetLocation(rotateView.getX(), rotateView.getY());
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Acts on ACTION_UP only; the listener claims every event so the gesture stays on this
          // handle until release.
          LayoutState.textManager.clearText();
        }
        return true;
      }
    });
    sendBackView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        // Requires the parent to be a CollageRenderView, because the cast throws
        // ClassCastException otherwise.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
          ((CollageRenderView)ResizableTextView.this.getParent()).bringToFrontExcept(ResizableTextView.this);
          LayoutState.textManager.stopEditing();
        }
        return true;
      }
    });
    // After the next global layout, updateCenter reads the measured text size into the base
    // geometry, and the listener then unregisters itself. removeOnGlobalLayoutListener exists only
    // from Jelly Bean on, so older releases use the deprecated name.
    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      @SuppressLint({"NewApi"})
      public void onGlobalLayout()
      {
        ResizableTextView.this.updateCenter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          rotateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          rotateView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
      }
    });
  }
  
  /**
   * Recomputes the center on every call, but the base geometry only when needsMeasure is set. With
   * integer halves, a 200 by 100 text gives baseAngle atan2(50, 100), about 26.57 degrees, and
   * baseRadius sqrt(200*100/2 + 100*50/2) = sqrt(12500), about 111.8, which is the half-diagonal.
   * radius is reset to that value, so any resize made by the user is dropped whenever the text is
   * re-measured.
   */
  final void updateCenter()
  {
    this.centerX = (getWidth() / 2 + this.offsetX);
    this.centerY = (getHeight() / 2 + this.offsetY);
    if (this.needsMeasure)
    {
      this.baseAngle = ((float)(Math.atan2(this.textView.getMeasuredHeight() / 2, this.textView.getMeasuredWidth() / 2) * 180.0D / Math.PI));
      int width = this.textView.getMeasuredWidth();
      int height = this.textView.getMeasuredHeight();
      this.radius = (this.baseRadius = (float)Math.sqrt(width * (width / 2) / 2 + height * (height / 2) / 2));
      this.needsMeasure = false;
    }
  }
  
  /**
   * Starts a rotation only if the touch, already converted to this view's coordinates, lies inside
   * the rotate handle's bounds. Otherwise dragging stays false and dragRotation ignores later
   * moves.
   */
  final boolean beginRotate(MotionEvent event)
  {
    this.dragging = false;
    if ((event.getX() >= this.rotateHandle.getX()) && (event.getX() <= this.rotateHandle.getX() + this.rotateHandle.getWidth()) && (event.getY() >= this.rotateHandle.getY()) && (event.getY() <= this.rotateHandle.getY() + this.rotateHandle.getHeight()))
    {
      float dx = event.getX() - this.centerX;
      float dy = event.getY() - this.centerY;
      this.touchAngle = ((float)(Math.atan2(dy, dx) * 180.0D / Math.PI));
      // startRotation cancels out the touch angle so the first move reproduces the current
      // rotation. At rotation 0, with baseAngle 26.57 and a touch at 26.57 degrees, startRotation
      // is 0, and dragging the finger to 71.57 degrees then yields a rotation of 45.
      this.startRotation = (this.textView.getRotation() + this.baseAngle - this.touchAngle);
      // radiusOffset is the finger's distance beyond the current radius. It is subtracted later,
      // so the size changes only by how far the finger moves toward or away from the center.
      this.radiusOffset = ((float)Math.sqrt(dx * dx + dy * dy) - this.radius);
      this.dragging = true;
      return true;
    }
    return false;
  }
  
  /**
   * Computes the final rotation and radius with the same formulas as dragRotation, then applies
   * the snap below.
   */
  final void applyRotation(MotionEvent event)
  {
    float dx = event.getX() - this.centerX;
    float dy = event.getY() - this.centerY;
    float angle = (float)(Math.atan2(dy, dx) * 180.0D / Math.PI);
    angle = angle - this.baseAngle + this.startRotation;
    // Snap to level when released close to zero degrees
    if (Math.abs(angle) < 5.0F) {
      angle = 0.0F;
    }
    this.textView.setRotation(angle);
    this.magicView.setRotation(angle);
    this.radius = ((float)Math.sqrt(dx * dx + dy * dy) - this.radiusOffset);
    // The radius never drops below half the rotate handle's width (integer division), which keeps
    // the box from collapsing to zero size.
    if (this.radius < this.rotateHandle.getWidth() / 2) {
      this.radius = (this.rotateHandle.getWidth() / 2);
    }
    layoutChildren();
  }
  
  final boolean dragRotation(MotionEvent event)
  {
    if (this.dragging)
    {
      float dx = event.getX() - this.centerX;
      float dy = event.getY() - this.centerY;
      float angle = (float)(Math.atan2(dy, dx) * 180.0D / Math.PI);
      angle = angle - this.baseAngle + this.startRotation;
      this.textView.setRotation(angle);
      this.magicView.setRotation(angle);
      // Moving the finger 20 pixels farther from the center than at the press grows the radius by
      // 20.
      this.radius = ((float)Math.sqrt(dx * dx + dy * dy) - this.radiusOffset);
      if (this.radius < this.rotateHandle.getWidth() / 2) {
        this.radius = (this.rotateHandle.getWidth() / 2);
      }
      layoutChildren();
      return true;
    }
    return false;
  }
  
  // Lays out the text views around the center and places the handles on the rotated corners.
  public void layoutChildren()
  {
    updateCenter();
    // Child size scales with radius / baseRadius. A 200 by 100 text with radius 167.7 and
    // baseRadius 111.8 is laid out 300 by 150 around the center.
    int width = (int)(this.radius / this.baseRadius * this.textView.getMeasuredWidth());
    int height = (int)(this.radius / this.baseRadius * this.textView.getMeasuredHeight());
    this.textView.layout(this.centerX - width / 2, this.centerY - height / 2, this.centerX + width / 2, this.centerY + height / 2);
    this.magicView.layout(this.centerX - width / 2, this.centerY - height / 2, width / 2 + this.centerX, height / 2 + this.centerY);
    // The corners sit on a circle of the current radius at rotation plus or minus baseAngle, and
    // at those two angles minus 180 for the opposite side. cos and sin give the offsets, with y
    // growing downward.
    double angle = Math.toRadians(this.textView.getRotation() + this.baseAngle);
    int x = (int)(this.centerX + this.radius * Math.cos(angle));
    int y = (int)(this.centerY + this.radius * Math.sin(angle));
    this.handleX[0] = x;
    this.handleY[0] = y;
    angle = Math.toRadians(this.textView.getRotation() - this.baseAngle);
    this.handleX[1] = ((float)(this.centerX + this.radius * Math.cos(angle)));
    this.handleY[1] = ((float)(this.centerY + this.radius * Math.sin(angle)));
    // The rotate handle is centered on the corner at rotation + baseAngle, which is the
    // bottom-right corner at zero rotation.
    this.rotateHandle.layout(x - this.rotateHandle.getMeasuredWidth() / 2, y - this.rotateHandle.getMeasuredHeight() / 2, x + this.rotateHandle.getMeasuredWidth() / 2, y + this.rotateHandle.getMeasuredHeight() / 2);
    // The delete handle goes on the opposite corner, top-left at zero rotation.
    angle = Math.toRadians(this.textView.getRotation() + this.baseAngle - 180.0F);
    x = (int)(this.centerX + this.radius * Math.cos(angle));
    y = (int)(this.centerY + this.radius * Math.sin(angle));
    this.deleteHandle.layout(x - this.deleteHandle.getMeasuredWidth() / 2, y - this.deleteHandle.getMeasuredHeight() / 2, x + this.deleteHandle.getMeasuredWidth() / 2, y + this.deleteHandle.getMeasuredHeight() / 2);
    this.handleX[2] = x;
    this.handleY[2] = y;
    // The send-back handle goes on the corner opposite handle 1, bottom-left at zero rotation.
    angle = Math.toRadians(this.textView.getRotation() - this.baseAngle - 180.0F);
    this.handleX[3] = ((float)(this.centerX + this.radius * Math.cos(angle)));
    this.handleY[3] = ((float)(this.centerY + this.radius * Math.sin(angle)));
    this.sendBackHandle.layout((int)(this.handleX[3] - this.sendBackHandle.getMeasuredWidth() / 2), (int)(this.handleY[3] - this.sendBackHandle.getMeasuredHeight() / 2), (int)(this.handleX[3] + this.sendBackHandle.getMeasuredWidth() / 2), (int)(this.handleY[3] + this.sendBackHandle.getMeasuredHeight() / 2));
    // Outline and shadow scale with the text. A 40 px text gives a 4 px stroke and a 2 px shadow
    // width, and the shadow is added with 2 px, half the stroke, for each of the next two
    // arguments.
    this.strokeWidth = (this.textView.getTextSize() / 10.0F);
    this.shadowWidth = (this.textView.getTextSize() / 20.0F);
    if (isOutlineEnabled()) {
      setOutline(this.strokeWidth, this.colors[1]);
    }
    if (isShadowEnabled())
    {
      this.magicView.clearShadows();
      this.magicView.addShadow(this.shadowWidth, this.strokeWidth / 2.0F, this.strokeWidth / 2.0F, this.colors[2]);
    }
    // magicView takes its size from the hidden text view on every layout, so both render at the
    // same size.
    this.magicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textView.getTextSize());
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }
  
  /**
   * Ignores the given bounds; children are placed from the stored center, offset and radius.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    layoutChildren();
  }
  
  public String getText()
  {
    return this.textView.getText().toString();
  }
  
  public AutofitTextView getTextView()
  {
    return this.textView;
  }
  
  /**
   * Swaps the field only: the new view is not added as a child and the old one stays attached.
   */
  public void setTextView(AutofitTextView textView)
  {
    this.textView = textView;
  }
  
  public void setOutline(float width, Integer color)
  {
    this.magicView.setStroke(width, color, Paint.Join.MITER, 10.0F);
  }
  
  public int[] getColors()
  {
    return this.colors;
  }
  
  /**
   * Stores the given array itself, so later changes the caller makes to it affect this view. The
   * shadow added here passes the full stroke width, but the layoutChildren call at the end clears
   * it and re-adds it with half the stroke width whenever shadows are enabled. setOutline always
   * updates the stroke, while setStrokeEnabled decides whether it shows.
   */
  public void applyStyle(int[] colors, boolean shadowEnabled, boolean outlineEnabled)
  {
    this.colors = colors;
    this.magicView.setTextColor(this.colors[0]);
    setShadowEnabled(shadowEnabled);
    setOutlineEnabled(outlineEnabled);
    if (!shadowEnabled)
    {
      this.magicView.clearShadows();
    }
    else
    {
      this.magicView.clearShadows();
      this.magicView.addShadow(this.shadowWidth, this.strokeWidth, this.strokeWidth, this.colors[2]);
    }
    setOutline(this.strokeWidth, this.colors[1]);
    if (!outlineEnabled) {
      this.magicView.setStrokeEnabled(false);
    } else {
      this.magicView.setStrokeEnabled(true);
    }
    layoutChildren();
    this.magicView.invalidate();
  }
  
  /**
   * Removes the border background and hides all three handles with GONE; select restores them.
   */
  public void hideControls()
  {
    this.magicView.setBackgroundColor(Color.TRANSPARENT);
    this.sendBackHandle.setVisibility(View.GONE);
    this.deleteHandle.setVisibility(View.GONE);
    this.rotateHandle.setVisibility(View.GONE);
  }
  
  public void hideMagicView()
  {
    this.magicView.setVisibility(View.INVISIBLE);
  }
  
  public void showMagicView()
  {
    this.magicView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Reverses hideControls, raises this view above its siblings and registers it with textManager
   * as the selected text.
   */
  public void select()
  {
    bringToFront();
    this.sendBackHandle.setVisibility(View.VISIBLE);
    this.deleteHandle.setVisibility(View.VISIBLE);
    this.rotateHandle.setVisibility(View.VISIBLE);
    this.magicView.setBackgroundResource(R.drawable.border);
    LayoutState.textManager.selectText(this);
  }
  
  /**
   * Replaces the hidden text view with a fresh instance instead of updating it. Text size and
   * rotation are carried over, and the typeface is taken from magicView. Setting needsMeasure
   * makes the next updateCenter recompute baseAngle and baseRadius from the new text, which also
   * resets radius.
   */
  public void setText(String text)
  {
    removeView(this.textView);
    float textSize = this.textView.getTextSize();
    float rotation = this.textView.getRotation();
    this.textView = new AutofitTextView(this.context);
    this.textView.setMaxLines(1);
    this.textView.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.text_max_size));
    this.textView.setEnabled(false);
    this.textView.setVisibility(View.INVISIBLE);
    this.textView.setTypeface(getTypeFace());
    this.textView.setText(text);
    this.textView.setRotation(rotation);
    addView(this.textView);
    this.needsMeasure = true;
    this.magicView.setText(text);
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    this.magicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    // Measuring before layoutChildren gives the new view the natural size that the base geometry
    // is derived from.
    this.textView.measure(0, 0);
    layoutChildren();
  }
  
  /**
   * Performs the same replacement as setText, but keeps the existing text and applies the new
   * typeface to both views.
   */
  public void setTypeface(Typeface typeface)
  {
    removeView(this.textView);
    float textSize = this.textView.getTextSize();
    float rotation = this.textView.getRotation();
    CharSequence text = this.textView.getText();
    this.textView = new AutofitTextView(this.context);
    this.textView.setMaxLines(1);
    this.textView.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.text_max_size));
    this.textView.setEnabled(false);
    this.textView.setVisibility(View.INVISIBLE);
    this.textView.setTypeface(typeface);
    this.textView.setText(text);
    this.textView.setRotation(rotation);
    addView(this.textView);
    this.needsMeasure = true;
    this.magicView.setTypeface(typeface);
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    this.magicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    this.textView.measure(0, 0);
    layoutChildren();
  }
  
  public boolean isOutlineEnabled()
  {
    return this.outlineEnabled;
  }
  
  public void setOutlineEnabled(boolean outlineEnabled)
  {
    this.outlineEnabled = outlineEnabled;
  }
  
  public boolean isShadowEnabled()
  {
    return this.shadowEnabled;
  }
  
  public void setShadowEnabled(boolean shadowEnabled)
  {
    this.shadowEnabled = shadowEnabled;
  }
  
  public Typeface getTypeFace()
  {
    return this.magicView.getTypeface();
  }
  
  public MagicTextView getMagicView()
  {
    return this.magicView;
  }
  
  /**
   * Swaps the field only: the new view is not added as a child and the previous one stays
   * attached.
   */
  public void setMagicView(MagicTextView magicView)
  {
    this.magicView = magicView;
  }
}
