/*
 * A bean tree for a team image response: gns, then images, then a list of image entries. Each
 * entry holds a url and exifData, whose entry list holds string values. Every level is a plain
 * getter and setter pair, and each reference stays null until set, so a reader must check each
 * step down the chain.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * GNS team images (logos) response
 */
public class GNSTeamIconModel {

    private GnsBean gns;

    public GnsBean getGns() {
        return gns;
    }

    public void setGns(GnsBean gns) {
        this.gns = gns;
    }

    public static class GnsBean {

        private ImagesBean images;

        public ImagesBean getImages() {
            return images;
        }

        public void setImages(ImagesBean images) {
            this.images = images;
        }

        public static class ImagesBean {

            /**
             * Each ImageBean is one logo; the list order is kept as set.
             */
            private List<ImageBean> image;

            public List<ImageBean> getImage() {
                return image;
            }

            public void setImage(List<ImageBean> image) {
                this.image = image;
            }

            /**
             * One logo: url points to the image, and exifData carries its size.
             */
            public static class ImageBean {

                private String url;
                private ExifDataBean exifData;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public ExifDataBean getExifData() {
                    return exifData;
                }

                public void setExifData(ExifDataBean exifData) {
                    this.exifData = exifData;
                }

                public static class ExifDataBean {

                    private List<EntryBean> entry;  // [0] width, [1] height

                    public List<EntryBean> getEntry() {
                        return entry;
                    }

                    public void setEntry(List<EntryBean> entry) {
                        this.entry = entry;
                    }

                    public static class EntryBean {

                        /**
                         * The value is a String, so width and height arrive as text and must be
                         * parsed before any arithmetic.
                         */
                        private String value;

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }
                }
            }
        }
    }
}
