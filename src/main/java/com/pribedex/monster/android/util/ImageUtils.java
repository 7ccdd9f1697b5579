/*
 * Derives image display sizes and thumbnail addresses from the screen width that ScreenUtils
 * reports. The two height helpers scale fixed ratios by that width, and computeScaledSize fits a
 * source size into maximum bounds. The URL builders append a resize query carrying a pixel width,
 * and parseImageSize reads dimensions encoded in an image address after its last underscore.
 */
package com.pribedex.monster.android.util;

public class ImageUtils {
	
	/**
	 * Mutable width and height pair returned by computeScaledSize.
	 */
	public static class ImageSize {
		public int	width = 0;
		public int height	= 0;
		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	/**
	 * 获取封面图片高度（根据屏幕宽度进行缩放）
	 */
	public static int getCoverHeight() {
		int height = 0;
		double IMAGE_SCALE = 2;
		int screenW = ScreenUtils.getScreenWidth();

		// The height is 660/(640 × 2) of the screen width, truncated; a 1080 px screen gives 660 /
		// 1280 × 1080 = 556.875, so 556.
		height = (int) (660 * 1.0 / (640 * IMAGE_SCALE) * screenW);
		return height;
	}
	
	/**
	 * The arguments take MAX_HEIGHT before MAX_WIDTH, and a non-positive source yields a MAX_WIDTH
	 * square. Otherwise the short side is compared with MAX_WIDTH and the long side with
	 * MAX_HEIGHT. A short side below MAX_WIDTH is stretched to it, with the long side scaled and
	 * capped. A long side above MAX_HEIGHT is shrunk to it, with the short side kept at least
	 * MAX_WIDTH. Anything in between is kept, and any capping changes the aspect ratio.
	 */
	public static ImageSize computeScaledSize(float srcWidth, float srcHeight, float MAX_HEIGHT, float MAX_WIDTH) {
        ImageSize sampleImageSize;
        int height;
        int width;
        float scale;
        if (srcWidth <= 0 || srcHeight <= 0) {
            height = (int) MAX_WIDTH;
            width = (int) MAX_WIDTH;
            sampleImageSize =new ImageSize(width,height);
            return sampleImageSize;
        }
        boolean isImageHeightMoreShort = srcWidth <= srcHeight ;
        if (isImageHeightMoreShort) { // 如果图片宽度不大于高度

            // With MAX_HEIGHT 400 and MAX_WIDTH 200, a 100 × 300 source scales by 2 to 200 × 600,
            // and capping the height gives 200 × 400.
            if (srcWidth < MAX_WIDTH) {
                scale =   MAX_WIDTH / srcWidth;
                height = (int) (srcHeight * scale > MAX_HEIGHT ? MAX_HEIGHT : srcHeight * scale);  //高度不超过最大值
                width = (int) MAX_WIDTH;
            } else if (srcHeight > MAX_HEIGHT) {
                // With the same bounds, 250 × 800 scales by 0.5 to 125 × 400, and the width is
                // then raised back to 200.
                scale = MAX_HEIGHT / srcHeight;
                width = (int) (MAX_WIDTH > srcWidth * scale ? MAX_WIDTH : srcWidth * scale);
                height =  (int)MAX_HEIGHT;
            } else {
                width = (int) srcWidth;
                height = (int) srcHeight;
            }
        } else {//如果图片高度更小
            // Mirror of the branch above with height as the short side; 300 × 100 stretches by 2
            // to 600 × 200, and the width is capped to give 400 × 200.
            if (srcHeight < MAX_WIDTH) {
                scale =   MAX_WIDTH / srcHeight;
                width = (int) (srcWidth * scale > MAX_HEIGHT ? MAX_HEIGHT : srcWidth * scale);  //宽度不超过最大值
                height = (int) MAX_WIDTH;
            } else if (srcWidth > MAX_HEIGHT) {
                scale = MAX_HEIGHT / srcWidth;
                height = (int) (MAX_WIDTH > srcHeight * scale ? MAX_WIDTH : srcHeight * scale);
                width =  (int)MAX_HEIGHT;
            } else {
                width = (int) srcWidth;
                height = (int) srcHeight;
            }
        }
        sampleImageSize =new ImageSize(width,height);
        return sampleImageSize;
    }
	
	/**
	 * 获得头像的缩略图地址
	 */
	public static String buildHeadIconUrl(String originURL, float dp){
		// Returns null whenever StringUtils.isEmpty(originURL) holds. Otherwise dp is converted to
		// pixels and appended as the resize width, so 40 dp at density 3 gives w_120.
		String thumbnailURL = null;

		if (StringUtils.isEmpty(originURL)) {
			return thumbnailURL;
		}else {
			int imageWidth = ScreenUtils.dpToPx(dp);
			
			Logger.info("getThumbnailHeadIconURL:" + originURL + "?x-oss-process=image/resize,w_" + imageWidth);
			
			thumbnailURL = originURL + "?x-oss-process=image/resize,w_" + imageWidth;

			return thumbnailURL;
		}
	}
	
	/**
	 * 获得列表式样缩略图地址
	 */
	public static String buildThumbnailListUrl(String originURL, int picScale) {
		// Works like buildHeadIconUrl, but the width is the screen width divided by picScale using
		// integer division, e.g. 1080 / 3 = 360; picScale must not be 0.
		String thumbnailURL = null;

		if (StringUtils.isEmpty(originURL)) {
			return thumbnailURL;
		}
		else{
			int imageWidth = ScreenUtils.getScreenWidth()/picScale;
			
			Logger.info("getThumbnailListURL:" + originURL + "?x-oss-process=image/resize,w_" + imageWidth);
			
			thumbnailURL = originURL + "?x-oss-process=image/resize,w_" + imageWidth;

			return thumbnailURL;
		}
	}
	
	/**
	 * Reads a <width>X<height> pair between the last '_' and the last '.', so a name ending
	 * _640X480.jpg gives {640, 480}. Each missing part falls back to 1280 × 720, and a non-numeric
	 * part throws NumberFormatException from Integer.parseInt.
	 */
	public static int[] parseImageSize(String thumbnailImageUrl) {
		int width = 1280;
		int height = 720;
		int[] resultWidthHeight = {width, height};
		if(StringUtils.isBlank(thumbnailImageUrl)){
			return resultWidthHeight;
		}else if (!thumbnailImageUrl.contains("_")) {
			return resultWidthHeight;
		}else if (thumbnailImageUrl.lastIndexOf(".") < thumbnailImageUrl.lastIndexOf("_")) {
			// No '.' after the last '_', as in an address without an extension.
			return resultWidthHeight;
		} else {
			String widthheightString = thumbnailImageUrl.substring(thumbnailImageUrl.lastIndexOf("_")+1, thumbnailImageUrl.lastIndexOf("."));
			if(StringUtils.isBlank(widthheightString)){
				return resultWidthHeight;
			} else if(widthheightString.contains("X") && widthheightString.length() >= 3) {
				String[] widthheights = widthheightString.split("X");
				for(int i=0;i < widthheights.length ; i++){
					String widthheight = widthheights[i];
					if(!StringUtils.isBlank(widthheight)){
						resultWidthHeight[i] = Integer.parseInt(widthheight);
						Logger.info("widthheight[i]:"+resultWidthHeight[i]);
					}
				}
				return resultWidthHeight;
			} else{
				return resultWidthHeight;
			}
		}
	}
	
	/**
	 * 获取列表图片高度（根据屏幕宽度进行缩放）
	 */
	public static int getListCoverHeight() {
		int height = 0;
		int screenW = ScreenUtils.getScreenWidth(); // 分辨率的宽度

		// The height is 0.2375 of the screen width, truncated, so a 1080 px screen gives 256.
		height = (int) (0.2375 * screenW);
		return height;
	}

}
