/*
 * Gallery pack holding a URL list and a position in it.
 */
package com.seltatix.VideoAR.content;

import java.util.List;

public class ContentPackGallery extends ContentPack{

    private List<String> galleryUrls;
    private int currentIndex = 0;


    public ContentPackGallery(String trackableName) {
        super(trackableName, ContentType.Gallery);

    }

    public List<String> getGalleryUrls() {
        return galleryUrls;
    }

    public void setGalleryUrls(List<String> galleryUrls) {
        this.galleryUrls = galleryUrls;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Wraps the index into 0..size-1 for steps in either direction: with 5 URLs, index 1 and
     * advance -3, Java gives -2 % 5 as -2, and adding 5 gives 3. An empty list makes the modulo
     * divide by zero and throw ArithmeticException.
     */
    public void advanceCurrentIndex( int advance ){
        currentIndex += advance;
        currentIndex %= galleryUrls.size();
        if( currentIndex < 0 )
            currentIndex += galleryUrls.size();
    }
}
