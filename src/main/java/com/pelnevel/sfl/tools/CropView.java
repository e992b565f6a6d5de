/*
 * An ImageView that lets the user pan, pinch-zoom and rotate a picture in 90-degree steps, then
 * renders the same framing at a requested size into a PNG. Touches feed a scale detector and a
 * scroll detector whose listeners adjust a shared user scale factor and a center offset, and each
 * change becomes a display matrix through updateImageMatrix and createScaledMatrix. The save
 * methods rebuild that matrix for the output size and for a separate original drawable, so
 * setOrigImageDrawable and initImageMatrix must run before saving. One snapshot of the user
 * settings can be stored and put back.
 */
package com.pelnevel.sfl.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.pelnevel.sfl.common.SFLApp;

import java.io.FileOutputStream;

public class CropView extends ImageView {
  /**
   * Bounds that onScale clamps currentUserScaleFactor to, so a pinch can shrink the picture to a
   * tenth of its fitted size or enlarge it sevenfold.
   */
  public static final float MATRIX_MIN_SCALE = 0.1f;
  public static final float MATRIX_MAX_SCALE = 7f;

  private ScaleGestureDetector scaleGestureDetector;
  private GestureDetector scrollGestureDetector;

  /**
   * When false, touches go to the plain ImageView handling and the gesture listeners also ignore
   * their callbacks.
   */
  public boolean canScale = false;
  private boolean isScaleHappening = false;

  private Drawable origImageDrawable = null;
  /**
   * Screen pixels per image pixel as of the last updateImageMatrix; the gesture listeners divide
   * finger movement by it to get image units, so it stays 0 until initImageMatrix has run.
   */
  private float currentMatrixScale = 0f;
  /**
   * Width and height of the preview drawable, captured in initImageMatrix; later scale and offset
   * math divides by these.
   */
  private int [] imageIntrinsicDimensions = new int[2];

  //Saved user-defined configuration
  private float currentUserScaleFactor = 1f;
  /**
   * Image point, measured after the rotation is applied, that createScaledMatrix moves to the
   * center of the output, so screen drags map onto these offsets without undoing the rotation.
   */
  private float currentUserXOffset = 0f;
  private float currentUserYOffset = 0f;
  private int currentRotationCount = 0;
  private float startRotationOffset = 0f;

  //Stored state
  private float stored_currentUserScaleFactor = 1f;
  /**
   * Snapshot written by saveCurrentImageMatrix and copied back by restoreSavedImageMatrix; it
   * starts at the same defaults as the live values.
   */
  private float stored_currentUserXOffset = 0f;
  private float stored_currentUserYOffset = 0f;
  private int stored_currentRotationCount = 0;

  public CropView(Context context) {
    super(context);
    initGestureListeners(context);
  }

  public CropView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGestureListeners(context);
  }

  public CropView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initGestureListeners(context);   
  }
  
  @Override 
  public boolean onTouchEvent(MotionEvent ev) { 
    boolean retVal = false;   
      
    if(canScale) {
      retVal = this.scaleGestureDetector.onTouchEvent(ev);
      // The scroll detector call sits left of the || so it always runs; written the other way
      // round, short-circuiting would skip it whenever the scale detector returned true.
      retVal = this.scrollGestureDetector.onTouchEvent(ev) || retVal;
    }
    else {
      retVal = super.onTouchEvent(ev);
    }
    
    return retVal;
  }   
  
  public void setOrigImageDrawable(Drawable drawable) {
    origImageDrawable = drawable;
  }
  
  public void setStartRotationOffset(float rotation)  {
    this.startRotationOffset = rotation;
  }
  
  /**
   * Needs getDrawable() and layout params to be set; it re-centers the offsets but only touches
   * the user scale for a sideways start rotation.
   */
  public void initImageMatrix() {
    int width = getDrawable().getIntrinsicWidth();
    int height = getDrawable().getIntrinsicHeight();
    this.imageIntrinsicDimensions = new int[] { width, height };
         
    
    // Allows a 1-degree tolerance around 90 and 270; for a 600x400 image the factor becomes
    // 400/600 ≈ 0.667, so after rotation the 600-pixel side spans the view height.
    if(Math.abs(this.startRotationOffset - 90f) < 1f || Math.abs(startRotationOffset - 270f) < 1f) {
      currentUserScaleFactor = height * 1f / width;     
    }
    
    currentUserXOffset = width / 2f;
    currentUserYOffset = height / 2f;
    updateImageMatrix();
  }
  
  public void updateImageMatrix() {
    // Fits the image height to the view height times the user factor: with layout height 800,
    // intrinsic height 400 and factor 1 the scale is 2.
    currentMatrixScale = (getLayoutParams().height * currentUserScaleFactor / imageIntrinsicDimensions[1]);
    setImageMatrix(createScaledMatrix(currentMatrixScale));
  }
  
  public void saveCroppedBackgroundImage(Context context, int screenWidth, int screenHeight, String outputImgFile) {
    // Same fit as updateImageMatrix but against the output height rather than the view height.
    float matrixScale = screenHeight * currentUserScaleFactor / imageIntrinsicDimensions[1];
    // Ratio of the original drawable to the preview; a 2000-pixel-wide original over a 500-pixel
    // preview gives 4, which createScaledMatrix uses to move pivot and offsets into the original's
    // coordinates while dividing the scale by the same amount.
    float heightMultiplier = origImageDrawable.getIntrinsicWidth() * 1f / imageIntrinsicDimensions[0];
    Matrix matrix = createScaledMatrix(matrixScale, heightMultiplier, screenWidth, screenHeight);
    
    saveFinalBackgroundBitmap(context, origImageDrawable, screenWidth, screenHeight, matrix, outputImgFile);
  }
  
  public void saveCroppedCardBackImage(int screenWidth, int screenHeight, AbsoluteLayout.LayoutParams cardBackLayoutParams, int hollowCardBackID) {
    float scale = screenHeight * currentUserScaleFactor / imageIntrinsicDimensions[1];
    float heightMultiplier = origImageDrawable.getIntrinsicWidth() * 1f / imageIntrinsicDimensions[0];
    Matrix matrix = createScaledMatrix(scale, heightMultiplier, screenWidth, screenHeight);
    
    saveCardBackToDisk(getContext(), origImageDrawable, screenWidth, screenHeight, cardBackLayoutParams, matrix, hollowCardBackID);
  }
  
  private Matrix createScaledMatrix(float scale) {
    return createScaledMatrix(scale, 1f);
  }
  
  private Matrix createScaledMatrix(float scale, float secondHeightMultiplier) {
    return createScaledMatrix(scale, secondHeightMultiplier, getLayoutParams().width, getLayoutParams().height);
  }
  
  
  private Matrix createScaledMatrix(float scale, float secondHeightMultiplier, int screenWidth, int screenHeight) {
    Matrix matrix = new Matrix();
    // Rotates about the image center in the drawable's own coordinates; the total angle is the
    // start offset plus 0, 90, 180 or 270 degrees.
    matrix.postRotate(this.startRotationOffset + 90 * currentRotationCount, secondHeightMultiplier * imageIntrinsicDimensions[0] / 2f, secondHeightMultiplier * imageIntrinsicDimensions[1] / 2f);
    matrix.postTranslate(-secondHeightMultiplier * currentUserXOffset, -secondHeightMultiplier * currentUserYOffset);
    // Dividing by the multiplier undoes its enlargement of the coordinates, so the original lands
    // at the same on-screen size as the preview would.
    matrix.postScale(scale / secondHeightMultiplier, scale / secondHeightMultiplier);
    // The offset point, now at the origin, is moved to the middle of the output area.
    matrix.postTranslate(screenWidth / 2f, screenHeight / 2f); 
    
    return matrix;
  }
  
  public static void saveFinalBackgroundBitmap(Context context, Drawable drawable, int bitmapWidth, int bitmapHeight, Matrix matrix, String outputImgFile) {
    try {
      Bitmap betterBMP = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888); 

      Canvas canvas = new Canvas(betterBMP);
      // Black shows wherever the transformed image does not cover the output.
      canvas.drawColor(Color.BLACK);
      canvas.setMatrix(matrix);
      
      // Bounds at the intrinsic size keep drawable coordinates equal to the pixel coordinates the
      // matrix was built for.
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

      drawable.draw(canvas);
      
      // Writes into the app-private files area under the given name, replacing any earlier file.
      FileOutputStream fos = context.openFileOutput(outputImgFile, Context.MODE_PRIVATE);
      try {
        betterBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);    
      } finally {
        fos.close();
      }
      betterBMP.recycle();
    }
    catch(Throwable e) {
      // Any failure, including running out of memory for the bitmap, is swallowed here and
      // reported only through the crop-failed preference flag.
      Log.d("CropView", "saveFullscreenBitmap() threw an error: ", e);
      SFLApp.setPreferencesCropFailedMessageFlag(true);
    }
  }

  public static void saveCardBackToDisk(Context context, Drawable origDraw, int screenWidth, int screenHeight, AbsoluteLayout.LayoutParams cardBackLayoutParams, Matrix matrix, int hollowCardBackID) {
    try {
      Bitmap croppedImage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888); 

      Canvas canvas = new Canvas(croppedImage);
      // White shows wherever the transformed image does not cover the full-size render.
      canvas.drawColor(Color.WHITE);
      canvas.setMatrix(matrix);
      
      origDraw.setBounds(0, 0, origDraw.getIntrinsicWidth(), origDraw.getIntrinsicHeight());

      origDraw.draw(canvas);      

      //Crop out the card back
      Bitmap betterBMP = Bitmap.createBitmap(cardBackLayoutParams.width, cardBackLayoutParams.height, Bitmap.Config.ARGB_8888);  
      Canvas cardBackCanvas = new Canvas(betterBMP);      
      
      // Inset of one twentieth of the card width on every side; a 200-pixel-wide card gives 10
      // pixels, so the copied picture sits inside the overlay's border.
      int cardOffset = betterBMP.getWidth() / 20;
      // Source rectangle in full-render coordinates, taken from the card's layout position and
      // shrunk by the inset.
      Rect srcRect = new Rect(cardBackLayoutParams.x + cardOffset, cardBackLayoutParams.y + cardOffset, cardBackLayoutParams.x + cardBackLayoutParams.width - cardOffset, cardBackLayoutParams.y + cardBackLayoutParams.height - cardOffset);
      Rect dstRect = new Rect(cardOffset, cardOffset, betterBMP.getWidth() - cardOffset, betterBMP.getHeight() - cardOffset);
      cardBackCanvas.drawBitmap(croppedImage, srcRect, dstRect, null);

      //Draw the hollow card back overlay on top
      Bitmap hollowCardBackBG = ((BitmapDrawable)context.getResources().getDrawable(hollowCardBackID)).getBitmap();      
      // The overlay is stretched over the whole card bitmap, drawn after the picture so it lies on
      // top.
      Rect betterBMPRect = new Rect(0, 0, betterBMP.getWidth(), betterBMP.getHeight());
      cardBackCanvas.drawBitmap(hollowCardBackBG, null, betterBMPRect, null);
      
      // Output path is the files directory joined with the temp card-back name from SFLApp.
      FileOutputStream fos = new FileOutputStream(context.getFilesDir() + SFLApp.getTempPhotoFileCB());
      try {
        betterBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);       
      } finally {
        fos.close();
      }
    }
    catch(Throwable e) {
      Log.d("CropView", "saveCardBackToDisk() threw an error: ", e);
      SFLApp.setPreferencesCropFailedMessageFlag(true);
    }   
  }
   
  public void rotateImage() {
    currentRotationCount++;
    // Keeps the count in 0..3 so the angle never grows past a full turn.
    currentRotationCount = currentRotationCount % 4;
    updateImageMatrix();
  }
  
  public void saveCurrentImageMatrix() {
    stored_currentUserScaleFactor = currentUserScaleFactor;
    stored_currentUserXOffset = currentUserXOffset;
    stored_currentUserYOffset = currentUserYOffset;
    stored_currentRotationCount = currentRotationCount;
  }
  
  /**
   * Restores only the fields; the displayed matrix stays as it was until updateImageMatrix runs.
   */
  public void restoreSavedImageMatrix() {
    currentUserScaleFactor = stored_currentUserScaleFactor;
    currentUserXOffset = stored_currentUserXOffset;
    currentUserYOffset = stored_currentUserYOffset;
    currentRotationCount = stored_currentRotationCount;
  }
  
  private void initGestureListeners(Context context) {
    this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    this.scrollGestureDetector = new GestureDetector(context, new ScrollGestureListener());    
  }
    
  private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {    
      boolean retVal = false;
      
      if (canScale && !isScaleHappening) { //Don't scroll while zooming!
        // Dividing by the current matrix scale turns screen pixels into image units; dragging
        // right gives a negative distance, which lowers the offset and moves the picture right.
        currentUserXOffset += distanceX / currentMatrixScale;
        currentUserYOffset += distanceY / currentMatrixScale;
        
        updateImageMatrix();

        retVal = true;
      }
      
      return retVal;
    }
  }
    
  private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private float lastFrameX;
    private float lastFrameY;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // Starting focus, so the first onScale measures focus movement from the pinch start.
      lastFrameX = detector.getFocusX();
      lastFrameY = detector.getFocusY();
      isScaleHappening = true;
      
      return true;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      isScaleHappening = false;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      boolean retVal = false;
      // Also set here so scrolling stays blocked for the whole pinch, even if onScaleBegin was
      // missed.
      isScaleHappening = true;
      
      if (canScale) {
        // The new factor multiplies the old one and is clamped to
        // MATRIX_MIN_SCALE..MATRIX_MAX_SCALE; the offsets then move against the focus shift so the
        // picture follows the fingers while zooming.
        float scaleFactor = currentUserScaleFactor * detector.getScaleFactor();

        //Limit the scaling factor
        currentUserScaleFactor = Math.max(MATRIX_MIN_SCALE, Math.min(scaleFactor, MATRIX_MAX_SCALE));

        //Scroll the view to fit the focus point
        currentUserXOffset -= (detector.getFocusX() - lastFrameX) / currentMatrixScale;
        currentUserYOffset -= (detector.getFocusY() - lastFrameY) / currentMatrixScale;
        // Stored so each call applies only the movement since the previous frame.
        lastFrameX = detector.getFocusX();
        lastFrameY = detector.getFocusY();
        
        updateImageMatrix();

        retVal = true;
      }
      
      return retVal;
    }
  }
}
