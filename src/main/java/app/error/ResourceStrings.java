/*
 * Looks up localized strings through one static Context, which setContext must supply before any
 * getter runs. Each getter wraps Context.getString for one fixed resource id.
 */
package app.error;

import android.content.Context;

import com.ElreVan.Api.R;

public final class ResourceStrings {

  /**
   * Whatever Context is passed is held in this static field for the life of the process.
   */
  private static Context context;

  public static void setContext(Context c) {
    context = c;
  }

  /**
   * Resolves any string id; the getters below fix the id for common labels.
   */
  public static String getString(int id) {
    return context.getString(id);
  }

  public static String getPlotStyleText() {
    return context.getString(R.string.PlotStyle);
  }

  public static String getReadOnlyText() {
    return context.getString(R.string.ReadOnly);
  }

  public static String getLocalDrawingsText() {
    return context.getString(R.string.LocalDrawings);
  }

  public static String getSampleDrawingsText() {
    return context.getString(R.string.SampleDrawings);
  }

  public static String getFontText() {
    return context.getString(R.string.Font);
  }

  public static String getFailedDownloadText() {
    return context.getString(R.string.FailedDownload);
  }

  public static String getDownloadingText() {
    return context.getString(R.string.Downloading);
  }

  public static String getDownloadedText() {
    return context.getString(R.string.Downloaded);
  }

  public static String getNotDownloadedText() {
    return context.getString(R.string.NotDownloaded);
  }

  public static String getFailedUploadText() {
    return context.getString(R.string.FailedUpload);
  }

  public static String getUploadingText() {
    return context.getString(R.string.Uploading);
  }

  public static String getUploadingProgressText() {
    return context.getString(R.string.UploadingProgress);
  }

  public static String getNotLatestText() {
    return context.getString(R.string.NotLatest);
  }
}
