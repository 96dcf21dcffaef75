package downloaders.idmaro.com.videodownloder.dummy;

public  class utlis {
    /**
     * Returns "" if the front marker is missing. An empty front marker matches at 0, and a missing
     * back marker runs to the end. For example, ("a[b]c","[","]") gives "b".
     */
    public static String GetTextbetween(String Html, String frontSlash, String backSlash) {

        String textFinall = "";

        long startIndex = Html.indexOf(frontSlash);
        if (startIndex != -1) {
            startIndex += frontSlash.length();
            long endIndex = Html.indexOf(backSlash,(int) startIndex);
            if (endIndex == -1)
                textFinall = Html.substring((int) startIndex);
            else
                textFinall = Html.substring((int) startIndex, (int) endIndex);
        }
        return textFinall;
    }
}
