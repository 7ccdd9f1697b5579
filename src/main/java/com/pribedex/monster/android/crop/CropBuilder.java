/*
 * Collects crop settings into a Bundle and turns them into an Intent that launches a chosen
 * activity for a result. The input and output Uris are always set; aspect ratio and maximum size
 * are added only when their methods are called. getOutput reads the output Uri back from an Intent
 * carrying these extras.
 */
package com.pribedex.monster.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CropBuilder {

  private Intent intent;
  private Bundle extras;
  /**
   * Stays null until withTargetActivity is called, and getIntent passes it to setClass, so set it
   * before getIntent or start.
   */
  private Class targetClass;

  private CropBuilder(@NonNull Uri inputUri, @NonNull Uri outputUri) {
    targetClass = null;
    intent = new Intent();
    extras = new Bundle();
    extras.putParcelable("com.pribedex.monster.android.InputUri", inputUri);
    extras.putParcelable("com.pribedex.monster.android.OutputUri", outputUri);
  }

  @Nullable
  public static Uri getOutput(@NonNull Intent intent) {
    return intent.getParcelableExtra("com.pribedex.monster.android.OutputUri");
  }

  public static CropBuilder of(@NonNull Uri inputUri, @NonNull Uri outputUri) {
    return new CropBuilder(inputUri, outputUri);
  }

  /**
   * Returns the same Intent on each call; putExtras merges the Bundle into it, so repeated calls
   * keep earlier extras.
   */
  public Intent getIntent(@NonNull Context context) {
    intent.setClass(context, targetClass);
    intent.putExtras(extras);
    return intent;
  }

  public CropBuilder withAspectRatio(float x, float y) {
    extras.putFloat("com.pribedex.monster.android.AspectRatioX", x);
    extras.putFloat("com.pribedex.monster.android.AspectRatioY", y);
    return this;
  }

  public CropBuilder withMaxResultSize(@IntRange(from = 100L) int maxWidth,
      @IntRange(from = 100L) int maxHeight) {
    extras.putInt("com.pribedex.monster.android.MaxSizeX", maxWidth);
    extras.putInt("com.pribedex.monster.android.MaxSizeY", maxHeight);
    return this;
  }

  public CropBuilder withTargetActivity(Class target) {
    targetClass = target;
    return this;
  }

  public void start(@NonNull Activity activity) {
    // Uses request code 69 by default, so onActivityResult must check for 69.
    start(activity, 69);
  }

  public void start(@NonNull Activity activity, int requestCode) {
    activity.startActivityForResult(getIntent(activity), requestCode);
  }
}
