/*
 * Builds a custom weekly drop notification around a product image. populate loads the image
 * synchronously, derives a background color from the image's border and a text color from its
 * palette, and fades the image toward its right edge. It then fills RemoteViews layouts chosen by
 * Android version and isNotificationBigAllowed. With no URL, no full URL or no bitmap, it falls
 * back to the builder's default notification.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.ServerNotificationBuilder;
import me.ralverex.ralverex.features.common.view.utils.ImageUtils;
import me.ralverex.ralverex.network.WebClient;
import me.ralverex.ralverex.utils.BitmapUtils;
import me.ralverex.ralverex.utils.ColorUtils;
import me.ralverex.ralverex.utils.CommonUtils;

public abstract class WeeklyDropNotificationHandler {

    /**
     * Changes the builder's Notification.Builder in place. A null rawImageUrl leads straight to
     * the default notification.
     */
    public static void populate(ServerNotificationBuilder builder, String rawImageUrl) {
        boolean populateAsDefaultNotification = true;
        if (rawImageUrl != null) {
            Notification.Builder notificationBuilder = builder.getBuilder();
            Context applicationContext = App.getInjector().getApplicationContext();
            // The image is requested at the notification's product width and height in pixels,
            // read from dimension resources.
            String imageUrl = WebClient.getFullImageUrl(rawImageUrl, applicationContext.getResources().getDimensionPixelSize(R.dimen.weekly_drop_notification_product_width), applicationContext.getResources().getDimensionPixelSize(R.dimen.weekly_drop_notification_height));
            if (imageUrl != null) {
                // Retries once if the first synchronous load returns null; after two failures the
                // default notification is used.
                Bitmap bitmap = ImageUtils.loadUrlSync(imageUrl, false);
                if (bitmap == null) {
                    bitmap = ImageUtils.loadUrlSync(imageUrl, false);
                }
                if (bitmap != null) {
                    // From here the custom layout is committed, so a null body below throws
                    // instead of falling back to the default.
                    populateAsDefaultNotification = false;
                    App.getInjector().getAnalytics().notificationWeeklyDropImageLoaded();

                    String text = builder.getBody();
                    if (text == null) {
                        throw new IllegalArgumentException();
                    }
                    // Strip a leading offer prefix; the layout shows it separately
                    String lowerText = text.toLowerCase();
                    if (lowerText.startsWith("limited time offer:")) {
                        // The prefix match ignores case, and the cut uses the prefix length.
                        // "limited time offer:" has 19 characters, so "Limited Time Offer: Free
                        // mug" becomes " Free mug", which the trim below turns into "Free mug".
                        text = text.substring(19);
                    } else if (lowerText.startsWith("24 hour offer:")) {
                        text = text.substring(14);
                    } else if (lowerText.startsWith("24 hours offer:")) {
                        text = text.substring(15);
                    }
                    String description = text.trim();

                    notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
                    ServerNotificationBuilder.setNotificationColor(notificationBuilder, applicationContext);
                    // Thickness of the border strips sampled below, converted from 8 dp.
                    int cornerRadius = CommonUtils.dpToPx(applicationContext, 8);

                    // Four strips along the image's border are averaged and then blended into one
                    // background color, so the card color continues the image's edge. A result
                    // near white is replaced by the app's white.
                    int[] colors = new int[4];
                    colors[0] = BitmapUtils.getBitmapAverageColor(bitmap, 0, 0, bitmap.getWidth() - cornerRadius, cornerRadius);
                    colors[1] = BitmapUtils.getBitmapAverageColor(bitmap, 0, bitmap.getHeight() - cornerRadius, bitmap.getWidth() - cornerRadius, bitmap.getHeight());
                    colors[2] = BitmapUtils.getBitmapAverageColor(bitmap, 0, cornerRadius, cornerRadius, bitmap.getHeight() - cornerRadius);
                    colors[3] = BitmapUtils.getBitmapAverageColor(bitmap, bitmap.getWidth() - cornerRadius, 0, bitmap.getWidth(), bitmap.getHeight());
                    int backgroundColor = ColorUtils.getAverageColor(colors);
                    if (ColorUtils.isColorNearWhite(backgroundColor)) {
                        backgroundColor = ContextCompat.getColor(applicationContext, R.color.white);
                    }

                    Palette palette = Palette.from(bitmap).generate();
                    // On a light background the dark vibrant and dark muted swatches are tried,
                    // and on a dark one the light swatches, so the text contrasts with the card.
                    boolean isBackgroundLight = ColorUtils.isColorLight(backgroundColor);
                    Swatch mainSwatch = palette.getDominantSwatch();
                    Swatch mediumSwatch = checkMinimumPopulation(isBackgroundLight ? palette.getDarkVibrantSwatch() : palette.getLightVibrantSwatch(), mainSwatch);
                    Swatch highSwatch = checkMinimumPopulation(isBackgroundLight ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch(), mainSwatch);
                    // If neither tinted swatch passes the population check, the plain vibrant and
                    // muted swatches are tried instead.
                    if (mediumSwatch == null && highSwatch == null) {
                        mediumSwatch = checkMinimumPopulation(palette.getVibrantSwatch(), mainSwatch);
                        highSwatch = checkMinimumPopulation(palette.getMutedSwatch(), mainSwatch);
                    }
                    // The vibrant swatch wins when its population exceeds 15% of the muted one's.
                    // For example, 300 against 1000 gives 0.3, so medium replaces high; 100
                    // against 1000 gives 0.1, and the muted swatch stays.
                    if (mediumSwatch != null && highSwatch != null) {
                        float mediumVsHighRatio = (float) mediumSwatch.getPopulation() / highSwatch.getPopulation();
                        if (mediumVsHighRatio > 0.15f) {
                            highSwatch = mediumSwatch;
                        }
                    } else if (mediumSwatch != null) {
                        highSwatch = mediumSwatch;
                    }
                    // With no usable swatch, the text color starts from the background color
                    // itself, and adjustForegroundColorLightness must separate the two.
                    int textColor = ColorUtils.adjustForegroundColorLightness(highSwatch != null ? highSwatch.getRgb() : backgroundColor, backgroundColor);

                    Paint paint = new Paint();
                    // With null positions the three colors are spread evenly, so the mask is
                    // opaque over the left half and fades to transparent across the right half.
                    // SRC_IN keeps bitmap pixels only where the gradient has alpha, so the product
                    // image fades out into the card.
                    LinearGradient linearGradient = new LinearGradient(0, 0, bitmap.getWidth(), 0, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paint.setShader(new ComposeShader(linearGradient, bitmapShader, PorterDuff.Mode.SRC_IN));
                    // The faded result is drawn into a new ARGB_8888 bitmap so its alpha survives
                    // into the RemoteViews image.
                    Bitmap fadedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(fadedBitmap);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

                    int sdkInt = Build.VERSION.SDK_INT;
                    RemoteViews bigRemoteViews = null;
                    // The expanded layout is built only on O and above; below that, bigRemoteViews
                    // stays null.
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        bigRemoteViews = new RemoteViews(CommonUtils.getPackageName(applicationContext), R.layout.weekly_drop_notification);
                        if (sdkInt >= Build.VERSION_CODES.S) {
                            // setViewOutlinePreferredRadiusDimen exists only from Android S, hence
                            // the nested check.
                            bigRemoteViews.setViewOutlinePreferredRadiusDimen(R.id.view_content, R.dimen.custom_notification_corner_radius);
                        }
                        bigRemoteViews.setInt(R.id.view_content, "setBackgroundColor", backgroundColor);
                        bigRemoteViews.setImageViewBitmap(R.id.image_product, fadedBitmap);
                        // The title gets textColor with a contrast change of 20, and the offer
                        // label one of -10; the description uses textColor unchanged.
                        int primaryTextColor = ColorUtils.changeForegroundColorContrast(textColor, backgroundColor, 20);
                        bigRemoteViews.setTextColor(R.id.text_new_free_gift, primaryTextColor);
                        bigRemoteViews.setTextColor(R.id.text_description, textColor);
                        int secondaryTextColor = ColorUtils.changeForegroundColorContrast(textColor, backgroundColor, -10);
                        bigRemoteViews.setTextColor(R.id.text_limited_time_offer, secondaryTextColor);
                        bigRemoteViews.setTextViewText(R.id.text_description, description);
                    }
                    // When this is true, the version is at least P and therefore above O, so
                    // bigRemoteViews is non-null and becomes the collapsed content.
                    if (isNotificationBigAllowed()) {
                        notificationBuilder.setCustomContentView(bigRemoteViews);
                    } else {
                        // Otherwise the compact layout gets the same colors, image and text as the
                        // collapsed content, and the big layout, if it was built, is attached as
                        // the expanded view.
                        RemoteViews smallRemoteViews = new RemoteViews(CommonUtils.getPackageName(applicationContext), R.layout.weekly_drop_notification_small);
                        if (sdkInt >= Build.VERSION_CODES.S) {
                            smallRemoteViews.setViewOutlinePreferredRadiusDimen(R.id.view_content, R.dimen.custom_notification_corner_radius);
                        }
                        smallRemoteViews.setInt(R.id.view_content, "setBackgroundColor", backgroundColor);
                        smallRemoteViews.setImageViewBitmap(R.id.image_product, fadedBitmap);
                        int primaryTextColor = ColorUtils.changeForegroundColorContrast(textColor, backgroundColor, 20);
                        smallRemoteViews.setTextColor(R.id.text_new_free_gift, primaryTextColor);
                        int secondaryTextColor = ColorUtils.changeForegroundColorContrast(textColor, backgroundColor, -10);
                        smallRemoteViews.setTextColor(R.id.text_limited_time_offer, secondaryTextColor);
                        smallRemoteViews.setTextColor(R.id.text_description, textColor);
                        smallRemoteViews.setTextViewText(R.id.text_description, description);
                        notificationBuilder.setContent(smallRemoteViews);
                        if (bigRemoteViews != null) {
                            notificationBuilder.setCustomBigContentView(bigRemoteViews);
                        }
                    }
                }
            }
        }
        // The flag is still true here when the URL is null, the full URL cannot be built, or both
        // loads fail.
        if (populateAsDefaultNotification) {
            builder.populateAsDefaultNotification();
        }
    }


    /**
     * Returns swatch1 only when its population is more than 1% of swatch2's, so a tiny color
     * cluster cannot set the text color. With a null swatch2, swatch1 is returned unchecked, and a
     * null swatch1 always yields null. For example, against 5000, a population of 60 gives 0.012
     * and is kept, while 40 gives 0.008 and is dropped.
     */
    private static Swatch checkMinimumPopulation(Swatch swatch1, Swatch swatch2) {
        if (swatch2 != null) {
            if (swatch1 != null) {
                float ratio = (float) swatch1.getPopulation() / swatch2.getPopulation();
                if (ratio > 0.01f) {
                    return swatch1;
                }
            }
        } else {
            return swatch1;
        }
        return null;
    }

    /**
     * True only from Android P up to but not including S, and only when the device check in
     * CommonUtils returns false.
     */
    public static boolean isNotificationBigAllowed() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.P && !CommonUtils.isXiaomiDevice() && sdkInt < Build.VERSION_CODES.S;
    }

}
