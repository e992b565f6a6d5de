/*
 * Loads and holds the images a solitaire table draws: card backs, markers for empty piles, and the
 * table background. The card size passed to the constructor goes into static fields.
 * bitmapFromName renders any named drawable resource into a bitmap of exactly that size, so card
 * backs and spot markers always match the cards. The context is static as well, so the static
 * helpers only work after an instance has been built. setBackground and setCardBacks choose a
 * resource by index, try the user's files for the custom choices, and fall back to green felt or
 * the default back when loading fails; the getTemp methods reuse them for previews and then
 * restore the current images.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import com.pelnevel.sfl.common.Shared;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageManager {
	/**
	 * Static and shared by every instance; the context of the most recently built ImageManager is
	 * the one the static helpers use.
	 */
	private static Context context;
	
	/**
	 * Card width and height in pixels. Each new ImageManager overwrites them, and bitmapFromName
	 * reads them to size every bitmap it makes.
	 */
	private static int w, h;
	
	public final static int GREEN_FELT_COLOR = Color.rgb(29, 122, 24);
	
	/**
	 * Card-back indices read by setCardBacks. CB_DEFAULT has no case in its switch, so it gets the
	 * bare "cardback" name plus the size suffix.
	 */
	public final static int CB_DEFAULT = 0, CB_CUSTOM = 999, CF_CUSTOM = 1000,
	CB_BLUE_PAT = 1, CB_BLUE_PAT_2 = 2, CB_BROWN_PAT = 3, 
	CB_BRYCE = 4, CB_CAT_1 = 5, CB_CAT_2 = 6, CB_DOG_1 = 7, CB_DOG_2 = 8, CB_COLORS = 9,
	CB_DEF = 10, CB_FLEUR = 11, CB_FLOWER = 12, CB_FLOWERPOWER = 13,
	CB_FRUIT = 14, CB_GRAY_PAT = 15, CB_GRAY_PAT_2 = 16, CB_GREEN_PAT = 17,
	CB_MOUNT = 18, CB_MOUNT_2 = 19, CB_PERSIAN = 20, CB_PERSIAN_2 = 21,
	CB_PERSIAN_3 = 22, CB_PERSIAN_4 = 23, CB_PSYCH = 24, CB_PSYCH_2 = 25,
	CB_PSYCH_3 = 26, CB_RED_PAT = 27, CB_RED_PAT_2 = 28, CB_SHELLS = 29, CB_TREE = 30, 
	CB_HALLOWEEN = 31, CB_WINTER = 32, CB_VALENTINES_DAY = 33, CB_SUMMER = 34, CB_SPORTS = 35, CB_FALL = 36;
	/**
	 * Holds whatever setBackground last produced, and never ends up null there because of the
	 * flat-colour fallback.
	 */
	private Drawable background;
	/**
	 * True only when background wraps a bitmap decoded from the user's own file; clear() recycles
	 * the bitmap only in that case.
	 */
	private boolean customBackground;
	
	/**
	 * Background indices for setBackground; note the values are not in declaration order, since
	 * BG_HALLOWEEN is 4.
	 */
	public final static int BG_GREEN = 0, BG_BLUE = 1, BG_WOOD = 2, BG_CUSTOM = 3, 
    BG_WINTER = 5, BG_VALENTINES_DAY = 6, BG_SUMMER = 7, BG_SPORTS = 8, BG_FALL = 9,
	BG_HALLOWEEN = 4;	
	
	private Bitmap cardBack, foundationSpot, tableauSpot, stockSpot, redXSpot;
	/**
	 * Indexed by getCardFront; the constructor replaces it with an empty 52-slot array each time.
	 */
	public static Bitmap[] cardFront;
	
	/**
	 * Ids accepted by getSpot.
	 */
	public final int FOUNDATIONSPOT = 1, TABLEAUSPOT = 2, STOCKSPOT = 3, REDXSPOT = 4;
	
	/**
	 * context, w and h must be assigned before any bitmapFromName call, because that method reads
	 * all three statics.
	 */
	public ImageManager(Context c, int cardW, int cardH, int back, int cardBack, int width, int height) {
		context = c;
		cardFront = new Bitmap[52];
		w = cardW;
		h = cardH;
		// Cards at least 72 pixels wide use the "x" variants of the pile markers.
		if (w >= 72){
			this.foundationSpot = ImageManager.bitmapFromName("foundationx");
			this.tableauSpot = ImageManager.bitmapFromName("tableaux");
			this.stockSpot = ImageManager.bitmapFromName("stockx");
		}else{
			this.foundationSpot = ImageManager.bitmapFromName("foundation");
			this.tableauSpot = ImageManager.bitmapFromName("tableau");
			this.stockSpot = ImageManager.bitmapFromName("stock");
		}
		this.redXSpot = ImageManager.bitmapFromName("redx");
		this.setBackground(back, width, height);
		this.setCardBacks(cardBack);
	}
	
	/**
	 * Builds a resource name from a fixed prefix, a pattern word and a size suffix, then loads it
	 * at card size. For example, CB_FLOWER with w = 80 gives "cardbackflower2x".
	 */
	public void setCardBacks(int cbIndex){
		// Any throw while decoding or scaling the user's file is caught and turns the request into
		// the default back.
		if (cbIndex == CB_CUSTOM) {
			String filePath = context.getFilesDir() + "/customCB.png";
			try {
				this.cardBack = bitmapFromFile(filePath);
				if (this.cardBack == null){
					cbIndex = CB_DEFAULT;
				}
			}catch (Throwable e) {
				cbIndex = CB_DEFAULT;
			}
		}

		String name = "cardback";

		// A custom back that loaded keeps the file bitmap already scaled to w by h.
		if (cbIndex == CB_CUSTOM) {
			return;
		}else{
			switch (cbIndex) {
			case CB_BLUE_PAT:
				name += "bluepattern";
			break;
			case CB_BLUE_PAT_2:
				name += "bluepattern4b";
			break;
			case CB_BROWN_PAT:
				name += "brownpattern";
			break;
			case CB_BRYCE:
				name += "bryce";
			break;
			case CB_CAT_1:
				name += "cat1";
			break;
			case CB_CAT_2:
				name += "cat2";
			break;
			case CB_DOG_1:
				name += "dog1";
			break;
			case CB_DOG_2:
				name += "dog2";
			break;
			case CB_COLORS:
				name += "colors";
			break;
			case CB_DEF:
				name += "default";
			break;
			case CB_FLEUR:
				name += "fleurdelis";
			break;
			case CB_FLOWER:
				name += "flower";
			break;
			case CB_FLOWERPOWER:
				name += "flowerpower";
			break;
			case CB_FRUIT:
				name += "fruit";
			break;
			case CB_GRAY_PAT:
				name += "graypattern1";
			break;
			case CB_GRAY_PAT_2:
				name += "graypattern2";
			break;
			case CB_GREEN_PAT:
				name += "greenpattern";
			break;
			case CB_MOUNT:
				name += "mountain1";
			break;
			case CB_MOUNT_2:
				name += "mountain2";
			break;
			case CB_PERSIAN:
				name += "persian1";
			break;
			case CB_PERSIAN_2:
				name += "persian2";
			break;
			case CB_PERSIAN_3:
				name += "persian3";
			break;
			case CB_PERSIAN_4:
				name += "persian4";
			break;
			case CB_PSYCH:
				name += "psychedelic1";
			break;
			case CB_PSYCH_2:
				name += "psychedelic2";
			break;
			case CB_PSYCH_3:
				name += "psychedelic3";
			break;
			case CB_RED_PAT:
				name += "redpattern";
			break;
			case CB_RED_PAT_2:
				name += "redpattern2";
			break;
			case CB_SHELLS:
				name += "seashells";
			break;
			case CB_TREE:
				name += "tree1";
			break;
			case CB_HALLOWEEN:
				name += "halloween";
			break;
			case CB_WINTER:
				name += "winter";
			break;
			case CB_VALENTINES_DAY:
				name += "valentinesday";
			break;
			case CB_SUMMER:
				name += "summer";
			break;
			case CB_SPORTS:
				name += "sports";
			break;
			case CB_FALL:
				name += "fall";
				break;
		}

		// Suffix by card width: above 104 gives "4x" for the default back and "104" for others; 87
		// to 104 gives "104"; 73 to 86 gives "2x"; 44 to 72 gives "72"; 43 or less gives no
		// suffix. The integers are appended as their decimal text.
		if (w > 104)
			if (cbIndex == CB_DEFAULT)
				name += "4x";
			else
				name += 104;
		else
			if (w > 86)
				name += 104;
			else
				if (w > 72)
					name += "2x";
				else
					if (w > 43)
						name += 72;
		// If the sized name has no resource, the lookup in bitmapFromName throws, and the unsized
		// "cardback" is tried instead.
		try {
			this.cardBack = bitmapFromName(name);
		}catch (Throwable e) {
			this.cardBack = bitmapFromName("cardback");
		}
		}
	}

	/**
	 * Stored as given, without scaling to w by h.
	 */
	public void setCardBackBitmap(Bitmap cb){
		this.cardBack = cb;
	}
	
	/**
	 * Recycles the bitmap behind a BitmapDrawable and ignores any error.
	 */
	private void clearDrawable(Drawable d){
		try{
			if (d != null && d instanceof BitmapDrawable){
				Bitmap bmp = ((BitmapDrawable)d).getBitmap();
				bmp.recycle();
			}
		} catch (Throwable t){ }
	}
	
	/**
	 * Only a custom background is recycled; resource-based ones are just dropped. cardFront and
	 * the statics are left untouched.
	 */
	public void clear(){
		if (this.customBackground){
			this.clearDrawable(this.background);
		}
		this.background = null;
		this.cardBack = null;
		this.foundationSpot = null;
		this.tableauSpot = null;
		this.stockSpot = null;
		this.redXSpot = null;
	}
	
	/**
	 * Picks a power-of-two inSampleSize by repeatedly halving the longer side while half of it
	 * stays at or above its target. For example, a 4000x3000 file with a target width of 1080
	 * halves once to 2000 and stops, because 1000 < 1080, and decodes at scale 2.
	 */
	private Bitmap scaleBitmap(String selectedImage, int width, int height) throws FileNotFoundException{
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the image size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImage, options);
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        while(true) {
            if(width_tmp > height_tmp) {
                if(width_tmp / 2 < width) {
                    break;
                }
            } else {
                if(height_tmp / 2 < height) {
                    break;
                }
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(selectedImage, o2);
	}
	
	/**
	 * Suit and rank are both 1-based, so suit 1..4 and rank 1..13 map to 0..51; suit 2 with rank 1
	 * gives index 13.
	 */
	public Bitmap getCardFront(int suit, int rank) {
		return cardFront[(suit - 1) * 13 + rank - 1];
	}
	
	/**
	 * Returns null when the file is missing or any error occurs. On running out of memory it
	 * decodes once more at half width and height.
	 */
	private Bitmap loadBitmapFromFileStream(String fileName){
		try{
			File f = context.getFileStreamPath(fileName);
			if (f.exists()){
		        try{
		        	return BitmapFactory.decodeFile(f.getPath());
		        } catch (OutOfMemoryError e){
		            Log.d("ImageManager", "loadBitmapFromFileStream(): ", e);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					return BitmapFactory.decodeFile(f.getPath(), options); 
		        }
			}
		} catch (Throwable t){
			Log.d("ImageManager", "loadBitmapFromFileStream(): ", t);
		}
		return null;
	}
	
	/**
	 * For BG_CUSTOM, tries in order: the PNG matching the screen orientation, the PNG for the
	 * other orientation, then custom.jpeg sampled toward width and height and rotated by its EXIF
	 * data. If all of them fail, it uses green felt.
	 */
	public void setBackground(int bgIndex, int width, int height){
		Bitmap selectedImage = null;
		String fileName;
		boolean success = false;
		if (bgIndex == BG_CUSTOM){
			// Orientation is taken from Solitaire's screen size, not from the width and height
			// parameters.
			if (Solitaire.width > Solitaire.height){
				fileName = "custom_landscape.png";
			} else {
				fileName = "custom_portrait.png";
			}
			selectedImage = loadBitmapFromFileStream(fileName);
			success = (selectedImage != null);
			if (!success){
				if (Solitaire.width > Solitaire.height){
					fileName = "custom_portrait.png";
				} else {
					fileName = "custom_landscape.png";
				}
				selectedImage = loadBitmapFromFileStream(fileName);
				success = (selectedImage != null);
			}
			if (!success){
		    	try {
		    		String filePath = context.getFilesDir() + "/custom.jpeg";
					selectedImage = scaleBitmap(filePath, width, height);
					selectedImage = ImageManager.orientBitmap(selectedImage, filePath);
					success = (selectedImage != null);
				} catch (Throwable t){
		            Log.d("ImageManager", "setBackground(): ", t);
				}		    	
			}
			if (!success){
				bgIndex = BG_GREEN;
			} else {
				try {
					this.background = new BitmapDrawable(selectedImage);
					this.customBackground = true;
				} catch (Throwable t){
		            Log.d("ImageManager", "setBackground(): ", t);
		            bgIndex = BG_GREEN;
				}
			}
		}
		// bgIndex may have been changed to BG_GREEN above, so a failed custom load lands here too.
		if (bgIndex != BG_CUSTOM){
			this.customBackground = false;
			switch (bgIndex) {
			case BG_BLUE:
					this.background = Shared.getDrawableFromID(context, R.drawable.blue);
					break;
				case BG_WOOD:
					this.background = Shared.getDrawableFromID(context, R.drawable.wood);
					break;
				case BG_HALLOWEEN:
					// Seasonal images pass their 1600x1600 resource size and the screen size to
					// Shared's resampling helper.
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_halloween_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_WINTER:
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_winter_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_VALENTINES_DAY:
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_valentinesday_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_SUMMER:
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_summer_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_SPORTS:
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_sports_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_FALL:
					this.background = Shared.getDrawableResampleIfNeeded(context, R.drawable.background_fall_1600, 1600, 1600, Solitaire.width, Solitaire.height);
					break;
				case BG_GREEN: 
				default:
					this.background = Shared.getDrawableFromID(context, R.drawable.greenfelt);
					break; 
			}
		}
		// If a resource could not be loaded, the flat felt colour still guarantees a non-null
		// background.
		if (this.background == null){
			this.background = new ColorDrawable(GREEN_FELT_COLOR);
		}
	}
	
	public void setBackgroundDrawable(Drawable bg){
		this.background = bg;
	}
	
	public static int getCardW() { return w; }
	
	public static int getCardH() { return h; }
	
	/**
	 * Returns the input bitmap unchanged for normal or unknown orientation, for null arguments, or
	 * on any error. Otherwise it returns a new transformed copy. Transpose is a 90-degree rotation
	 * then a horizontal mirror; transverse is 270 degrees then a mirror.
	 */
	public static Bitmap orientBitmap(Bitmap bitmap, String bitmapFile){
		if (bitmap != null && bitmapFile != null){
			try{					
				ExifInterface exif = new ExifInterface(bitmapFile);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation != ExifInterface.ORIENTATION_NORMAL){
					Matrix matrix = new Matrix();
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_270:
							matrix.postRotate(270);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.postRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.postRotate(90);
							break;
						case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
							matrix.postScale(-1, 1);
							break;
						case ExifInterface.ORIENTATION_TRANSPOSE:
							matrix.postRotate(90);
							matrix.postScale(-1, 1);
							break;
						case ExifInterface.ORIENTATION_TRANSVERSE:
							matrix.postRotate(270);
							matrix.postScale(-1, 1);
							break;
						case ExifInterface.ORIENTATION_FLIP_VERTICAL:
							matrix.postScale(1, -1);
							break;
						default:
							return bitmap;
					}
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			} catch (Throwable tt){
				
			}
		}
		return bitmap;
	}
	
	/**
	 * Stretches the file to exactly w by h, so the card's aspect ratio wins over the image's.
	 */
	private Bitmap bitmapFromFile(String filepath) {
		Bitmap image = BitmapFactory.decodeFile(filepath);
		return Bitmap.createScaledBitmap(image, w, h, false);
	}
	
	/**
	 * Looks the name up in this app's package first, then in a second fixed package with type
	 * "png". An id of 0 makes getDrawable throw. The result is an ARGB_8888 bitmap of card size
	 * whatever the drawable's own size.
	 */
	public static Bitmap bitmapFromName(String name) {
		int id = context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
		if (id == 0){
			id = context.getResources().getIdentifier("drawable/" + name, "png", "com.littlegame.solitaire");
		}
		Drawable drawable = context.getResources().getDrawable(id);
		if (drawable == null) {
			throw new RuntimeException("drawable is null: " + name + " *" + id);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bmp;
	}
	
	/**
	 * Decodes at the resource's own size, not card size, and returns null on any error.
	 */
	public static Bitmap bitmapFromDrawable(int id) {
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		}catch (Throwable t){
			
		}
		return bitmap;
	}
	
	public Bitmap getCardBack() { return this.cardBack; }
	
	/**
	 * Runs the normal loading path, then restores the current back, so the preview bitmap is
	 * returned but never kept.
	 */
	public Bitmap getTempCardBack(int cbIndex){
		Bitmap currentCardBack = this.cardBack;
		this.setCardBacks(cbIndex);
		Bitmap tempCardBack = this.cardBack;
		this.cardBack = currentCardBack;
		return tempCardBack;
	}
	
	public Drawable getBackground() { return this.background; }
	
	public Drawable getTempBackground(int bgIndex){
		// Builds a background for preview and then puts the current one back, with its custom flag.
		Drawable currentBackground = this.background;
		boolean currentCustomBackground = this.customBackground;
		// The screen size is the target size for a custom JPEG preview.
		this.setBackground(bgIndex, Solitaire.width, Solitaire.height);
		Drawable tempBackground = this.background;
		this.background = currentBackground;
		this.customBackground = currentCustomBackground;
		return tempBackground;
	}
	
	/**
	 * An unknown id returns null, as does any id after clear().
	 */
	public Bitmap getSpot(int id) { 
		Bitmap spot;
		switch (id) {
			case FOUNDATIONSPOT:
				spot = foundationSpot;
				break;
			case TABLEAUSPOT:
				spot = tableauSpot;
				break;
			case STOCKSPOT:
				spot = stockSpot;
				break;
			case REDXSPOT:
				spot = redXSpot;
				break;
			default:
				spot = null;
				break;
			}
		return spot; }
	
	// Seasonal backgrounds are cropped to fit the screen
	public boolean cropToFitBackground(int bgIndex){
		return (bgIndex == BG_HALLOWEEN || bgIndex == BG_WINTER || bgIndex == BG_VALENTINES_DAY || 
				bgIndex == BG_SUMMER || bgIndex == BG_SPORTS || bgIndex == BG_FALL);

	}
}
