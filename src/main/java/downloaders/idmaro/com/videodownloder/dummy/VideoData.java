package downloaders.idmaro.com.videodownloder.dummy;

public class VideoData {

      public String DownloadUrl;
      public String Extention = "UN";
      public String VedioTitle;
      public String VedioImage;
      public int hight_vedio = 0;
      public int width_vedio = 0;
      public long VedioSize;
      public String ext;



      /**
       * Gives e.g. "mp4 (1280 x 720 HD) " with a trailing space. Before SetQuality runs, it reads
       * "UN (0 x 0) ".
       */
      public String DescribeVedio() {
        return String.format("%s (%s) ", Extention,formatSize (width_vedio, hight_vedio));
      }

      private String formatSize(int width, int Hight) {
          // HD depends on height alone, from 720 up.
          return width + " x " + Hight + ((Hight >= 720) ? " HD" : "");
      }


      /**
       * Sets format and size from the first itag substring found in DownloadUrl, which must be
       * non-null. Branch order decides which entry matches. When nothing matches it returns false
       * and leaves the fields unchanged.
       */
      public Boolean getQuality() {
          if (DownloadUrl.contains("itag=500"))
              SetQuality("flv", 320, 240);

          else if (DownloadUrl.contains("itag=600"))
              SetQuality("flv", 480, 360);

          else if (DownloadUrl.contains("itag=17"))
              if (DownloadUrl.contains("itag=139") || DownloadUrl.contains("itag=140") || DownloadUrl.contains("itag=141") || DownloadUrl.contains("itag=142"))
                  SetQuality("Mp3", 176, 144);
              else
              SetQuality("3gp", 176, 144);

          else if (DownloadUrl.contains("itag=18"))
              SetQuality("mp4", 480, 360);

          else if (DownloadUrl.contains("itag=22"))
              SetQuality("mp4", 1280, 720);

          else if (DownloadUrl.contains("itag=34"))
              SetQuality("flv", 400, 226);

          else if (DownloadUrl.contains("itag=35"))
              SetQuality("flv", 640, 380);

          else if (DownloadUrl.contains("itag=36"))
              SetQuality("3gp", 320, 240);

          else if (DownloadUrl.contains("itag=37"))
              SetQuality("mp4", 1920, 1080);

          else if (DownloadUrl.contains("itag=38"))
              SetQuality("mp4", 2048, 1080);

          else if (DownloadUrl.contains("itag=43"))
              SetQuality("webm", 480, 360);

          else if (DownloadUrl.contains("itag=140"))
              SetQuality("Mp3", 720, 720);

          else if (DownloadUrl.contains("itag=45"))
              SetQuality("webm", 1280, 720);

          else if (DownloadUrl.contains("itag=46"))
              SetQuality("webm", 1920, 1080);

          else if (DownloadUrl.contains("itag=82"))
              SetQuality("mp4", 640, 360);

          else if (DownloadUrl.contains("itag=139"))
              SetQuality("m4a", 640, 360);

          else if (DownloadUrl.contains("itag=140"))
              SetQuality("mp4", 854, 480);

          else if (DownloadUrl.contains("itag=84"))
              SetQuality("mp4", 1280, 720);

          else if (DownloadUrl.contains("itag=1089"))
              SetQuality("mp4", 1920, 1080);

          else
              return false;
          return true;
      }


    public void SetQuality(String extention, int width, int hight) {
        Extention = extention;
        width_vedio = width;
        hight_vedio = hight;
    }

}
