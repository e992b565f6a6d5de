/*
 * Arranges the 52 foundation cards along a looping path read from one of three XML resources,
 * picked at random each time the animation starts. start() parses the first path element's "d"
 * attribute into an android Path, samples its bounds, and fits it to the screen, then drives a
 * linear 0 to 1 ValueAnimator whose updates move the cards one after another onto moving spots
 * along the path, turned to its direction, and fade them out near the end. The parser helpers
 * share the static tokens and tokenIndex, so one parse must finish before another begins.
 * scheduleCleanup later restores every card's transform after a short delay.
 */
package com.pelnevel.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import org.xmlpull.v1.XmlPullParser;

import com.pelnevel.sfl.common.Shared;

/**
 * This winning animation arranges cards in winning pile into an SVG path.
 * Card order is preserved.
 *
 * Animation is made up of 3 phases:
 *  n% -    time for first card to leave the foundation (for all cards to leave foundation, n is 100%)
 *  m% -    time for card to transition to SVG path
 *  s% -    card fade-out time
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WinningAnimationSVGPath extends WinningAnimation {
    /**
     * Total run time in milliseconds; the other timing values below are fractions of it.
     */
    private static final int ANIM_TIME = 8000;
    /**
     * Fraction of the run at which the first card starts to fade; later cards start a little
     * later.
     */
    private static final float ALL_CARDS_START_FADE_TIME = 0.9f;
    /**
     * Fade length as a fraction of the run: 0.025 * 8000 = 200 ms per card.
     */
    private static final float CARD_FADE_DURATION = 0.025f;

    // Allocate 90% of the screen to the winning pile animation
    private static final float SCREEN_SIZE_RATIO = 0.9f;

    /**
     * Used both as the start delay and as the delay before cardCleanupTask runs.
     */
    protected static final int CLEAN_UP_TASK_DELAY = 300;

    public static int MIN_SDK_LEVEL = Build.VERSION_CODES.HONEYCOMB;

    private CardInfo[] cardInfo;

    /**
     * Chosen at random in start(); picks one of two timing sets in the three getters below.
     */
    private boolean slowerStartTimes;

    private PathMeasure pathMeasure;
    private float pathLength;
    private RectF pathBounds;
    private float pathScale;
    private float pathXOffset;
    private float pathYOffset;
    /**
     * Ratio of the first entry's width from WinningAnimationSVG.parseSVG to 43, used as the scale
     * cards reach on the path.
     */
    private float pathCardScale;

    // IDs of files stored in res/xml folder
    private static final int[] SVG_PATH_ANIM_IDS = new int[]{
        R.xml.castle_path,
        R.xml.spiral,
        R.xml.fourloop,
    };

    @Override
    protected int getStartDelay() {
        return CLEAN_UP_TASK_DELAY;
    }

    public WinningAnimationSVGPath(Card[] cards, Foundation[] foundations) {
        super(cards, foundations);
    }

    /**
     * Puts every non-null card in the first 52 slots back to no translation, rotation or scaling
     * and full alpha, and clears cleanupScheduled even when cards is null.
     */
    protected Runnable cardCleanupTask = new Runnable() {

        @Override
        public void run() {
            if (cards != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    for (int i = 0; i < 52; ++i) {
                        if (cards[i] != null) {
                             cards[i].setTranslationX(0f);
                             cards[i].setTranslationY(0f);
                             cards[i].setRotation(0f);
                             cards[i].setScaleX(1f);
                             cards[i].setScaleY(1f);
                             cards[i].setAlpha(1f);
                        }
                    }
                }
            }
            cleanupScheduled = false;
        }
    };

    /**
     * Fraction of the run by which the last card has left its foundation: 0.7 (5600 ms) for the
     * slower set, 0.3 (2400 ms) otherwise.
     */
    private float getAllCardsLeftByTime() {
        return slowerStartTimes ? 0.7f : 0.3f;
    }

    /**
     * How long a card takes to travel from its foundation onto the path: 0.2 (1600 ms) or 0.1 (800
     * ms).
     */
    private float getCardAnimToPathTime() {
        return slowerStartTimes ? 0.2f : 0.1f;
    }

    /**
     * Laps of the path a card covers over the whole run: 1.5 for the slower set, 0.5 otherwise.
     */
    private float getAnimSpeed() {
        return slowerStartTimes ? 1.5f : 0.5f;
    }

    @Override
    public void start() {
        // Below the supported level the animation ends at once through EndTask.
        if (Build.VERSION.SDK_INT < MIN_SDK_LEVEL) {
            Log.e("WinningAnimationSVGPath", "SVG Path winning animations can't run on this api level");
            EndTask.run();
        } else {
            try {
                super.start();

                teleportToFoundation = true;
                slowerStartTimes = (Math.random() < 0.5);

                // Math.random() is in [0, 1), so the index is 0, 1 or 2 with equal chance.
                int shapeID = SVG_PATH_ANIM_IDS[(int) (Math.random() * SVG_PATH_ANIM_IDS.length)];
                Path svgPath = parseSVGPath(shapeID);
                if (svgPath != null) {
                    WinningAnimationSVG.CardInfo[] cardSizeInfo = WinningAnimationSVG.parseSVG(shapeID);
                    // With forceClosed set, the length includes the closing segment, so distances
                    // wrapped by % 1 in update() carry on smoothly around the loop.
                    pathMeasure = new PathMeasure(svgPath, true);
                    pathLength = pathMeasure.getLength();
                    pathBounds = getPathBounds(pathMeasure, pathLength, 250);
                    pathCardScale = cardSizeInfo[0].width / 43f;

                    // center the whole path in the screen and scale it up
                    float targetWidth =  dispWidth  - cardWidth * pathCardScale;
                    float targetHeight = dispHeight - cardHeight * pathCardScale;
                    // The target area is the display less one scaled card, so a card at the path's
                    // edge stays on screen; taking the smaller axis ratio keeps the path's aspect.
                    // Example: display 1080x1920, card 100x140, pathCardScale 0.5 gives targets
                    // 1030 and 1850; bounds 200x400 give ratios 5.15 and 4.625, so pathScale = 0.9
                    // * 4.625 = 4.1625.
                    float pathXScale = targetWidth  / pathBounds.width();
                    float pathYScale = targetHeight / pathBounds.height();
                    pathScale = SCREEN_SIZE_RATIO * Math.min(pathXScale, pathYScale);
                    // Centers the scaled path, then shifts back by half of what scaling takes off
                    // the card, so with a centered scale pivot the card's visible edge lines up.
                    // Continuing the example: (1030 - 832.5) / 2 - 25 = 73.75.
                    pathXOffset = (targetWidth  - pathBounds.width()  * pathScale) / 2f -
                            cardWidth  * 0.5f * (1 - pathCardScale);
                    pathYOffset = (targetHeight - pathBounds.height() * pathScale) / 2f -
                            cardHeight * 0.5f * (1 - pathCardScale);

                    // Get card info
                    cardInfo = new CardInfo[52];
                    int index = 0;
                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 13; ++j) {
                            // Reads each foundation from index 12 down to 0, so cardInfo keeps
                            // foundation order with each pile's top card first; this loop needs
                            // every foundation to hold 13 cards.
                            Card card = foundations[i].get(12 - j);
                            cardInfo[index] = new CardInfo();
                            cardInfo[index].card = card;
                            cardInfo[index].startX = card.getCardX();
                            cardInfo[index].startY = card.getCardY();
                            ++index;
                        }
                    }

                    // Start animation
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(ANIM_TIME);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            update((Float) animation.getAnimatedValue());
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            EndTask.run();
                        }
                    });
                    animator.start();
                    addCleanupListener(animator);
                }
            } catch (Throwable t) {
                Log.i("WinAnimSVGPath", "Exception", t);
                EndTask.run();
            }
        }
    }

    /**
     * Maps the run fraction t to every card's position, rotation, scale and alpha; a card is left
     * untouched until its leave time.
     */
    private void update(float t) {
        try {
            float[] pos = new float[2];
            float[] tan = new float[2];
            for (int i = 0; i < cardInfo.length; ++i) {
                // Runs from 0 to 51/52 and staggers both the leave time and the card's spot on the
                // path.
                float cardOrderFactor = i / 52f;
                float cardLeaveFoundationTime = cardOrderFactor * getAllCardsLeftByTime();
                // The last card (factor 51/52) starts fading at about 0.9 + 0.075 * 0.98 = 0.974
                // and finishes at about 0.999, just before the run ends.
                float cardStartFadeTime = ALL_CARDS_START_FADE_TIME
                        + (1f - ALL_CARDS_START_FADE_TIME - CARD_FADE_DURATION) * cardOrderFactor;
                if (t < cardLeaveFoundationTime) continue;

                // The card's order factor offsets it along the path, so the 52 cards are spread
                // evenly and move at one speed; % 1 wraps them around the closed loop. Example:
                // speed 0.5, t 0.6, factor 0.5 gives (0.3 + 0.5) % 1 = 0.8 of the length.
                float distance = ((getAnimSpeed() * t + cardOrderFactor) % 1f) * pathLength;
                pathMeasure.getPosTan(distance, pos, tan);
                float pathPosX = pathXOffset + (pos[0] - pathBounds.left) * pathScale;
                float pathPosY = pathYOffset + (pos[1] - pathBounds.top) * pathScale;
                // Tangent direction in degrees plus 90, so the card turns as the path bends.
                float pathRot = (float) Math.toDegrees(Math.atan2(tan[1], tan[0])) + 90;
                // Ramps from 0 to 1 over the travel time after the card leaves, then stays at 1.
                // Example: fast set, card 26 leaves at 0.15 and reaches the path at 0.25.
                float travelTime = Math.min((t - cardLeaveFoundationTime) / getCardAnimToPathTime(), 1f);

                // The target keeps moving while travelTime ramps up, so the card eases onto a
                // moving point and then rides the path.
                cardInfo[i].card.setX(Shared.lerp(cardInfo[i].startX, pathPosX, travelTime));
                cardInfo[i].card.setY(Shared.lerp(cardInfo[i].startY, pathPosY, travelTime));
                cardInfo[i].card.setRotation(pathRot * travelTime);

                cardInfo[i].card.setScaleX(Shared.lerp(1f, pathCardScale, travelTime));
                cardInfo[i].card.setScaleY(Shared.lerp(1f, pathCardScale, travelTime));
                if (t >= cardStartFadeTime) {
                    float alpha = Shared.lerp(1f, 0f, (t - cardStartFadeTime)/CARD_FADE_DURATION);
                    // Math.max keeps alpha from going below 0 once the fade time has passed.
                    cardInfo[i].card.setAlpha(Math.max(alpha, 0f));
                }
            }
        } catch (Throwable throwable) {
            Log.i("WinAnimSVGPath", "Exception", throwable);
        }
    }

    @Override
    protected void scheduleCleanup() {
        // The flag stays set until cardCleanupTask runs and clears it.
        cleanupScheduled = true;
        handler.postDelayed(cardCleanupTask, CLEAN_UP_TASK_DELAY);
    }

    /**
     * Returns null when no app instance exists, when no path element carries a "d" attribute, or
     * on any failure. Tokens are split on spaces and commas only, so each command letter must
     * stand as its own token.
     */
    public static Path parseSVGPath(int xmlResID) {
        XmlResourceParser parser = null;
        try {
            if (Solitaire.appInstance == null) return null;

            // Pull path string from xml file
            String pathString = null;
            parser = Solitaire.appInstance.getResources().getXml(xmlResID);
            int eventType = parser.getEventType();
            // Stops at the first path element.
            while (eventType != XmlPullParser.END_DOCUMENT && pathString == null) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("path")) {
                    pathString = parser.getAttributeValue(null, "d");
                }
                eventType = parser.next();
            }
            if (pathString == null) return null;

            // Parse SVG path syntax
            tokens = pathString.split("[ ,]");
            // Resets the shared parse state; the helpers below read and advance it.
            tokenIndex = 0;

            String currCommand = "";
            boolean isCurrCommandRelative = false;
            Path path = new Path();
            PointF pos = new PointF();
            PointF lastPos = new PointF();
            PointF controlPoint1 = new PointF();
            PointF controlPoint2 = new PointF();
            PointF lastControlPoint2 = new PointF();
            // Each pass either reads a new command or, when the token is a number, repeats the
            // current command for another set of coordinates.
            while (tokenIndex < tokens.length) {
                advanceToNextToken();

                // A token that does not parse as a float is taken as a command; a lowercase letter
                // means its coordinates are relative to the previous end point.
                if (readFloat(tokens[tokenIndex]) == null) {
                    currCommand = tokens[tokenIndex++];
                    isCurrCommandRelative = Character.isLowerCase(currCommand.charAt(0));
                    currCommand = currCommand.toUpperCase();
                }

                switch (currCommand) {
                    case "M":
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.moveTo(pos.x, pos.y);

                        // Assume another set of points follows moveTo
                        currCommand = "L";
                        break;

                    case "Z":
                        path.close();
                        break;

                    case "L":
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.lineTo(pos.x, pos.y);
                        break;

                    case "H":
                        // Horizontal and vertical lines read one number and keep the other
                        // coordinate from the previous end point.
                        pos = new PointF((isCurrCommandRelative ? lastPos.x : 0f) + getNextFloat(), lastPos.y);
                        path.lineTo(pos.x, pos.y);
                        break;

                    case "V":
                        pos = new PointF(lastPos.x, (isCurrCommandRelative ? lastPos.y : 0f) + getNextFloat());
                        path.lineTo(pos.x, pos.y);
                        break;

                    case "C":
                        // In relative form, all three points are offset from the segment's start,
                        // not from each other.
                        controlPoint1 = getNextPoint(isCurrCommandRelative, lastPos);
                        controlPoint2 = getNextPoint(isCurrCommandRelative, lastPos);
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, pos.x, pos.y);
                        break;

                    case "S":
                        // Reflects the previous second control point about the current point.
                        // Example: lastPos (10,10) and lastControlPoint2 (8,6) give (12,14).
                        controlPoint1 = new PointF(lastPos.x * 2 - lastControlPoint2.x, lastPos.y * 2 - lastControlPoint2.y);
                        controlPoint2 = getNextPoint(isCurrCommandRelative, lastPos);
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, pos.x, pos.y);
                        break;

                    case "Q":
                        // The quadratic control point is stored in controlPoint2 so that a
                        // following T can reflect it.
                        controlPoint2 = getNextPoint(isCurrCommandRelative, lastPos);
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.quadTo(controlPoint2.x, controlPoint2.y, pos.x, pos.y);
                        break;

                    case "T":
                        controlPoint2 = new PointF(lastPos.x * 2 - lastControlPoint2.x, lastPos.y * 2 - lastControlPoint2.y);
                        pos = getNextPoint(isCurrCommandRelative, lastPos);
                        path.quadTo(controlPoint2.x, controlPoint2.y, pos.x, pos.y);
                        break;

                    default:
                        // A command with no case here, such as an arc, skips its numbers one by
                        // one, so the loop still moves on.
                        getNextFloat();
                        break;
                }

                // Each command's end point and second control point become the base for the next
                // relative coordinates and reflections.
                lastPos = pos;
                lastControlPoint2 = controlPoint2;
            }
            return path;
        } catch (Throwable t) {
            Log.i("WinAnimSVGPath", "Exception", t);
            return null;
        } finally {
            // The resource parser is closed on every return path, including failures.
            if (parser != null) parser.close();
        }
    }

    /**
     * Shared by parseSVGPath and the helpers below; tokenIndex always points at the next unread
     * token.
     */
    private static String[] tokens;
    private static int tokenIndex = 0;

    /**
     * Java evaluates arguments left to right, so x is read before y.
     */
    private static PointF getNextPoint(boolean isRelative, PointF lastPoint) {
        return new PointF(
            (isRelative ? lastPoint.x : 0f) + getNextFloat(),
            (isRelative ? lastPoint.y : 0f) + getNextFloat());
    }

    /**
     * Gives 0 when the tokens run out or the token is not a number; a non-numeric token is still
     * consumed.
     */
    private static float getNextFloat() {
        advanceToNextToken();

        Float res = null;
        if (tokenIndex < tokens.length) {
            res = readFloat(tokens[tokenIndex++]);
        }
        return (res != null ? res.floatValue() : 0.0f);
    }

    /**
     * Null for anything Float.parseFloat rejects, which is how commands are told apart from
     * numbers.
     */
    private static Float readFloat(String s) {
        Float res = null;
        try {
            res = Float.parseFloat(s);
        } catch (Throwable t) { }
        return res;
    }

    /**
     * Consecutive separators leave empty tokens after the split; these are skipped.
     */
    private static void advanceToNextToken() {
        while (tokenIndex < tokens.length && tokens[tokenIndex].isEmpty()) {
            ++tokenIndex;
        }
    }

    /**
     * Approximates the bounds from evenly spaced samples running from distance 0 up to just short
     * of the full length; curve extremes that fall between samples can be missed. The rectangle
     * starts inverted so the first sample sets all four sides.
     */
    private static RectF getPathBounds(PathMeasure pathMeasure, float pathLength, int numReferencePoints) {
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        float[] pos = new float[2];
        for (int i = 0; i < numReferencePoints; ++i) {
            pathMeasure.getPosTan(((float) i / numReferencePoints) * pathLength, pos, null);
            bounds.left   = Math.min(bounds.left, pos[0]);
            bounds.right  = Math.max(bounds.right, pos[0]);
            bounds.top    = Math.min(bounds.top, pos[1]);
            bounds.bottom = Math.max(bounds.bottom, pos[1]);
        }
        return bounds;
    }

    /**
     * A card and its position before the animation, used as the start of its move onto the path.
     */
    private static class CardInfo {
        Card card;
        float startX;
        float startY;
    }

}
