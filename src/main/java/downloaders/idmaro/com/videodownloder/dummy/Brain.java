/*
 * Turns a video id or page URL into a list of downloadable VideoData entries and reports that list
 * through a listener. GenreteVedioUrls starts a worker thread whose doInBackground picks an
 * extractor by a short code. Each extractor fetches text with DownloadPage, or JSON through
 * LoadJson, and pulls stream URLs out of HTML markers, JSON objects or query strings.
 * onPostExecute then hands the list, together with the VideoCash given to the constructor, to the
 * listener. The req, reqq and videos fields are working state shared by every extractor call on
 * one instance.
 */
package downloaders.idmaro.com.videodownloder.dummy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Brain {
	private extractorlistener listen;
	/**
	 * listener and vd are kept for the whole life of the instance; vd is passed through unchanged
	 * to every OnThreadResult call.
	 */
	public Brain(Context context,VideoCash vd, extractorlistener listener){
		this.listen=listener;
		this.context=context;
		this.vd=vd;
		
	}
	/**
	 * Scratch entry reused by the extractors. Each block creates a new VideoData before filling
	 * it, so entries already added to a list are not changed by later blocks.
	 */
	private VideoData req;
	private VideoData reqq;
	private Context context;
	/**
	 * Assigned by GenrateItems to every entry parsed from the info response. The dispatchers also
	 * return it for an unknown code, so it is null until GenrateItems has run.
	 */
	public List<VideoData> videos;
	public int valid;
	private VideoCash vd;
	/**
	 * Returns the body only for status 200 with a non-null entity. Any other status (404 gives
	 * ""), or any exception during the request or read, yields "", so callers can detect failure
	 * only by the empty string.
	 */
	public String DownloadPage(String url)
	{    
		String  html = ""; 
	    HttpGet request = new HttpGet(url); 
	    request.setHeader("User-Agent", ".NET Framework/2.0"); 
	    DefaultHttpClient httpclient = new DefaultHttpClient();
	    try { 
	        HttpResponse response = httpclient.execute(request);
	        Log.d("Name",url);
    		Log.d("Name",String.valueOf(response.getStatusLine().getStatusCode()));
	        if (response.getStatusLine().getStatusCode() == 200 ) 
	        { 
	           HttpEntity entity = response.getEntity(); 
	           if (entity != null) 
	           { 
	              InputStream instream = entity.getContent(); 
	              html = convertToString(instream); 
	              
	              instream.close(); 
	           }   
	        }         
	     } catch (Exception e) {  
	     } finally {
	        // closes the connection, also when the body was not read
	        httpclient.getConnectionManager().shutdown();
	     }
	    return html; 
	}
	
	/**
	 * Decodes as UTF-8 and joins lines without their terminators, so "a\nb" becomes "ab". Text
	 * markers that span a line break can never match. A read error gives "".
	 */
	public String  convertToString(InputStream stream)
{
    BufferedReader reader = null;
    StringBuffer response = new StringBuffer();
    try {
        // UTF-8 is a charset every Java platform must support, so this catch is not reached in
        // practice.
        reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
    } catch (UnsupportedEncodingException e1) {

        e1.printStackTrace();
    }
    String line = null;
    // Runs a single pass: both the catch and the final line return.
    while (true) {
    try {
        while ((line = reader.readLine()) != null) {
            response.append(line);
    }
    } catch (IOException e) {

        // a read error (the connection broke) fails the fetch, as DownloadPage's callers expect
        return "";
    }

    return response.toString();
    }

}
	/**
	 * Returns null when the body is not a JSON object, including the "" from a failed fetch.
	 * Callers then fail with a NullPointerException on first use rather than a JSONException.
	 */
	private JSONObject LoadJson(String url)
	{
		JSONObject json = null;
		try {
			json = new JSONObject(DownloadPage(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Always returns three entries, in the order mp4, flv, html5, whether or not each marker was
	 * found. All of them are labelled with height 360 and share the scraped title and image.
	 */
	public List<VideoData> GenrateDataItemaddanime(String url)
	{
		List<VideoData> videos=new ArrayList<VideoData>();
		String page=DownloadPage(url);
		// The markers include the exact spacing before "=", so a page that spaces these
		// assignments differently will not match.
		String flv=utlis.GetTextbetween(page,"var flv   = '","'" );
		String mp4=utlis.GetTextbetween(page,"var mp4   = '","'" );
		String html5=utlis.GetTextbetween(page,"var html5 = '","'" );
		String image=utlis.GetTextbetween(page,"var image = \"","\"" );
		String title=utlis.GetTextbetween(page,"var video_title = \"","\"" );
		req=new VideoData();
		req.VedioTitle=title;
		req.VedioImage=image;
		req.Extention="mp4";
		req.hight_vedio=360;
		req.DownloadUrl=mp4;
		videos.add(req);
		req=new VideoData();
		req.VedioTitle=title;
		req.VedioImage=image;
		req.Extention="flv";
		req.hight_vedio=360;
		req.DownloadUrl=flv;
		videos.add(req);
		req=new VideoData();
		req.VedioTitle=title;
		req.VedioImage=image;
		req.Extention="mp4";
		req.hight_vedio=360;
		req.DownloadUrl=html5;
		videos.add(req);
		
		return videos;
	}
	
	/**
	 * Builds up to five entries from metadata.qualities, in the order 380, 720, 240, 480, 1080,
	 * each taking the url of the first element of that key's array. If LoadJson gave null, the
	 * NullPointerException at the first lookup is not a JSONException, so it leaves the method and
	 * the dispatcher returns an empty list.
	 */
	public List<VideoData> GenrateDataItemdaily(String url) throws JSONException
	{
		List<VideoData> videos=new ArrayList<VideoData>();
		JSONObject json=LoadJson(url);
			req=new VideoData();
			req.VedioTitle= json.getJSONObject("metadata").getString("title");
			req.VedioImage= json.getJSONObject("metadata").getString("poster_url");
			req.Extention="mp4";
			req.ext="mp4";
			try{
			String sd= json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("380").getJSONObject(0).getString("url");
				req.hight_vedio=360;
				req.SetQuality("Mp4", 480, 360);
				req.DownloadUrl=sd;
				// JSONObject.getString turns a JSON null into the text "null", so this check skips
				// qualities that are present but have no URL.
				if(!sd.equals("null"))
				videos.add(req);
			
			}
			 catch (JSONException e) {
				e.printStackTrace();
			}
			// The 720 block has its own try, but the 240 block does not. A missing "240" key, or a
			// missing title or poster here, skips only the entries not yet added, and the 480 and
			// 1080 blocks still run.
			try{
				req=new VideoData();
				req.VedioTitle= json.getJSONObject("metadata").getString("title");
				req.VedioImage= json.getJSONObject("metadata").getString("poster_url");
				req.Extention="mp4";
				req.ext="mp4";
					try{
					String hd= json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("720").getJSONObject(0).getString("url");
						req.hight_vedio=720;
						req.DownloadUrl=hd;
						req.SetQuality("Mp4", 1280, 720);
						if(!hd.equals("null"))
						videos.add(req);
					}
					 catch (JSONException e) {
						e.printStackTrace();
					}	
				req=new VideoData();
				req.VedioTitle= json.getJSONObject("metadata").getString("title");
				req.VedioImage= json.getJSONObject("metadata").getString("poster_url");
				req.Extention="mp4";
				req.ext="mp4";
				json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240");
				String h264= json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240").getJSONObject(0).getString("url");
						req.hight_vedio=240;
						req.SetQuality("Mp4", 400, 240);
						req.DownloadUrl=h264;
						if(!h264.equals("null"))
						videos.add(req);
								
					}catch (JSONException e) {
						e.printStackTrace();
						}	
					try{
																				
						req=new VideoData();
						req.VedioTitle= json.getJSONObject("metadata").getString("title");
						req.VedioImage= json.getJSONObject("metadata").getString("poster_url");
						req.Extention="mp4";
						req.ext="mp4";
						String sd= json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("480").getJSONObject(0).getString("url");
						// Here and in the 1080 block, hight_vedio stays 360 while SetQuality is
						// given 480 or 1080. Code that reads one of the two fields sees a
						// different height than code that reads the other.
						req.hight_vedio=360;
						req.SetQuality("Mp4", 800, 480);
						req.DownloadUrl=sd;
						if(!sd.equals("null"))
						videos.add(req);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					try{
						req=new VideoData();
						req.VedioTitle= json.getJSONObject("metadata").getString("title");
						req.VedioImage= json.getJSONObject("metadata").getString("poster_url");
						req.Extention="mp4";
						// Unlike the other blocks, this one does not set ext.
						String sd= json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("1080").getJSONObject(0).getString("url");
						req.hight_vedio=360;
						req.SetQuality("Mp4", 1900, 1080);
						req.DownloadUrl=sd;
						if(!sd.equals("null"))
						videos.add(req);
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
		return videos;
	}
	/**
	 * url is a bare video id that is inserted into two URLs: one for the player config JSON, which
	 * supplies the streams, and one for an XML description, which supplies the title and
	 * thumbnail. It adds sd, hd and mobile entries in that order. If the config fetch failed, json
	 * is null and the NullPointerException at the first stream lookup escapes both JSONException
	 * catches, so the dispatcher returns an empty list.
	 */
	public List<VideoData> GenrateDataItemvimio(String url) 
	{
		List<VideoData> videos=new ArrayList<VideoData>();
		JSONObject json=null;
		 try {
			json=new JSONObject(DownloadPage("https://player.vimeo.com/video/"+url+"/config"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 try{
	String page=DownloadPage("http://vimeo.com/api/v2/video/"+url+".xml");

	req=new VideoData();
	req.VedioTitle=utlis.GetTextbetween(page,"<title>","</title>");
	req.VedioImage=utlis.GetTextbetween(page, "<thumbnail_medium>", "</thumbnail_medium>");
	req.Extention="mp4";
	req.ext="mp4";
	try{
		
	// A missing sd or hd key skips only that entry. The mobile lookup sits in the outer try, so
	// its failure keeps the entries already added.
	String sd=json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("sd").getString("url");
	req.hight_vedio=360;
	req.SetQuality("Mp4", 480, 360);
	req.DownloadUrl=sd;
	videos.add(req);
	
	}
	 catch (JSONException e) {
		e.printStackTrace();
	}
	
	req=new VideoData();
	req.VedioTitle=utlis.GetTextbetween(page,"<title>","</title>");
	req.VedioImage=utlis.GetTextbetween(page, "<thumbnail_medium>", "</thumbnail_medium>");
	req.Extention="mp4";
	req.ext="mp4";
		try{
		String hd=json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("hd").getString("url");
			req.hight_vedio=720;
			req.DownloadUrl=hd;
			req.SetQuality("Mp4", 1280, 720);
			videos.add(req);
		}
		 catch (JSONException e) {
			e.printStackTrace();
		}	
		
	req=new VideoData();
	req.VedioTitle=utlis.GetTextbetween(page,"<title>","</title>");
	req.VedioImage=utlis.GetTextbetween(page, "<thumbnail_medium>", "</thumbnail_medium>");
	req.Extention="mp4";
	req.ext="mp4";
	
	String h264=json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("mobile").getString("url");
			req.hight_vedio=240;
			req.SetQuality("Mp4", 400, 240);
			req.DownloadUrl=h264;
			videos.add(req);
					
		}catch (JSONException e) {
			e.printStackTrace();
			}	

		
		return videos;
		
		}
	public List<VideoData> GenrateDataItemvimioM(String url) 
	{
		List<VideoData> videos=new ArrayList<VideoData>();
		
		DownloadPage(url);
		return videos;
		}

	/**
	 * t is the extractor code. Because the work runs on a new GenrateUrlMangth thread, this
	 * returns at once, and the listener is called later on that thread, not on the caller's
	 * thread.
	 */
	public void GenreteVedioUrls(String url,String t)
	{
		new GenrateUrlMangth(context,url,t).start();
		
	}
	
	/**
	 * AsyncTask form of the same dispatch. Under AsyncTask, onPreExecute and onPostExecute run on
	 * the main thread.
	 */
	private class GenrateUrlMang extends AsyncTask<String, Long, List<VideoData>> {
		Context act=null;
		private String err;
		GenrateUrlMang(Context active)
		{
			this.act=active;
		}
		
		@Override
		protected List<VideoData> doInBackground(String... url) {
			List<VideoData> data=new ArrayList<VideoData>();
			
			Log.d("Name", "Download...."+url[0]);
			try{
				
				// url[0] is the id or page URL and url[1] the extractor code. Any exception,
				// including fewer than two arguments, leaves data empty, so the listener can tell
				// the user that nothing was found.
				if(url[1].equals("V"))
					{data= GenrateDataItemvimio(url[0]);}
				else if(url[1].equals("D"))
					{data= GenrateDataItemdaily(url[0]);}
				else if(url[1].equals("M"))
					{data= GenrateDataItemvimioM(url[0]);
					}
				else if(url[1].equals("Add"))
					{data= GenrateDataItemaddanime(url[0]);}
				else if(url[1].equals("Y"))
					{data= GenrateItems(url[0]);}
				else
					data=videos;
			}catch(Exception ex){
				Log.d("Error", ex.toString());
				err=ex.toString();
			}
			return data;
		}
	@Override
		protected void onPostExecute(List<VideoData> result) {
			 
			
			// result is null only when an unknown code returned the videos field before
			// GenrateItems ever set it. In that case the listener is not called at all.
			if(result!=null)
			listen.OnThreadResult(result,vd);
		}
		int getValidUrl(List<VideoData> list)
		{
			return valid;
		}

		@Override
		protected void onPreExecute() {
			Log.d("Names", "Started");
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			
		}
		public void doProgress(Long value){
			publishProgress(new Long[]{value});
	}
	}
	/**
	 * Plain-thread form of the dispatch. run calls doInBackground and then onPostExecute on the
	 * same background thread, so no UI thread is involved.
	 */
	class GenrateUrlMangth extends Thread {
		Context act=null;
		private String err;
		private final String[] urls;
		GenrateUrlMangth(Context active,String...url)
		{
			this.act=active;
			this.urls=url;
		}
		
		@Override
		public void run(){
			onPostExecute(doInBackground(urls));
		}
		
		protected List<VideoData> doInBackground(String... url) {
			List<VideoData> data=new ArrayList<VideoData>();
			
			Log.d("Name", "Download...."+url[0]);
			try{
				
				// The code in url[1] picks the extractor: "V", "D", "M", "Add" or "Y". Any other
				// value returns the shared videos field. Any exception leaves data empty, so the
				// listener can tell the user that nothing was found.
				if(url[1].equals("V"))
					{data= GenrateDataItemvimio(url[0]);}
				else if(url[1].equals("D"))
					{data= GenrateDataItemdaily(url[0]);}
				else if(url[1].equals("M"))
					{data= GenrateDataItemvimioM(url[0]);
					}
				else if(url[1].equals("Add"))
					{data= GenrateDataItemaddanime(url[0]);}
				else if(url[1].equals("Y"))
					{data= GenrateItems(url[0]);}
				else
					data=videos;
			}catch(Exception ex){
				Log.d("Error", ex.toString());
				err=ex.toString();
			}
			return data;
		}
		protected void onPostExecute(List<VideoData> result) {
			// the listener runs on this worker thread, which needs its own looper
			Looper.prepare();
			
			if(result!=null)
			listen.OnThreadResult(result,vd);
			// loop() serves what the listener has already posted to this looper and then returns,
			// since the looper is quit first, so the thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
		int getValidUrl(List<VideoData> list)
		{
			return valid;
		}

		protected void onPreExecute() {
			Log.d("Names", "Started");
		}

		protected void onProgressUpdate(Long... values) {
			
		}
		public void doProgress(Long value){

	}
	}
	
	/**
	 * Splits on "&" and then on "=", keeping only pairs with exactly one "=". Values stay
	 * URL-encoded, and a later duplicate key replaces the earlier one. Example: "a=1&b&c=2=3&a=4"
	 * gives {a=4}. An empty string gives an empty map.
	 */
	public Map<String, String> parseQueryString(String queryString) {
        Map<String, String> map = new HashMap<String, String>();
        String[] parameters = queryString.split("&");
        for (String parameter : parameters) {
            String[] keyAndValue = parameter.split("=");
            if (keyAndValue.length != 2)
                continue;
            map.put(keyAndValue[0], keyAndValue[1]);
        }
        return map;
	}
	
	/**
	 * The offset 10 is the length of "?video_id=", so p starts right after the marker. The id then
	 * ends at the first "&", as found by GetTextbetween.
	 */
	public String GetId(String url)
	{
		int index= url.indexOf("?video_id=");
		String p=url.substring(index+10);
		
		return utlis.GetTextbetween(p,"","&");
	}
	/**
	 * Same flow as DownloadPage, differing only in the User-Agent header sent.
	 */
	public String DownloadPageipad(String url)
	{    
		String  html = ""; 
	    HttpGet request = new HttpGet(url); 
	    request.setHeader("User-Agent", "Mozilla/5.0 (iPad; CPU iPad OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3"); 
	    DefaultHttpClient httpclient = new DefaultHttpClient();
	    try { 
	        HttpResponse response = httpclient.execute(request);
	        Log.d("Name",url);
    		Log.d("Name",String.valueOf(response.getStatusLine().getStatusCode()));
	        if (response.getStatusLine().getStatusCode() == 200 ) 
	        { 
	           HttpEntity entity = response.getEntity(); 
	           if (entity != null) 
	           { 
	              InputStream instream = entity.getContent(); 
	              html = convertToString(instream); 
	              
	              instream.close(); 
	           }   
	        }         
	     } catch (Exception e) {  
	     } finally {
	        // closes the connection, also when the body was not read
	        httpclient.getConnectionManager().shutdown();
	     }
	    return html; 
	}
	public String GetImageLocation(String url)
	{
		
		// GenrateItems passes the full info URL here, so GetId finds the "?video_id=" marker in
		// it.
		return String.format("http://i3.ytimg.com/vi/%s/default.jpg",GetId(url));
	}

	/**
	 * url is a bare video id. The method tags every parsed entry with the thumbnail, keeps those
	 * whose getQuality() is true, and drops the last one kept.
	 */
	public List<VideoData> GenrateItems(String url) 
	{
		String infoUrl="http://www.youtube.com/get_video_info?video_id="+url;
		// Overwrites the shared videos field, which the dispatcher also returns for unknown codes.
		this.videos=DownloadWebPagef(infoUrl);
		String image=GetImageLocation(infoUrl);
		reqq=null;
		List<VideoData> qualities=new ArrayList<VideoData>();
		for(int h=0;h<this.videos.size();h++)
	{
			req=this.videos.get(h);
		
		req.VedioImage=image;
		if(req.getQuality())
		qualities.add(req);
	}
		// With no entries kept, remove(-1) throws IndexOutOfBoundsException; the dispatcher
		// catches it and returns an empty list.
		qualities.remove(qualities.size()-1);
	
		return qualities;
	}
	
	public List<VideoData> DownloadWebPagefex(String id,String tit,String len)
{
	
	
	// id, the decoded title and the length string are passed on unchanged.
	return resolver.DownloadWebPagefex(id,tit,len);
}
	
	/**
	 * id is a full get_video_info URL. When the response has a "reason", the call retries once with
	 * extra parameters, or hands off to DownloadWebPagefex if the reason mentions "restricted" or
	 * the retry is refused too. On
	 * any exception it returns the entries collected so far.
	 */
	public List<VideoData> DownloadWebPagef(String id)
	{
		List<VideoData> videos=new ArrayList<VideoData>();
		try {
			// The info response is itself a query string, so its values are still URL-encoded at
			// this point.
			Map<String, String> info=parseQueryString(Brain.this.DownloadPage(id));
			if(info.get("reason")==null){
			
			String streamMap= info.get("url_encoded_fmt_stream_map");
			
			if(streamMap==null)
			{
				// With no stream map, the hlsvp value becomes a single entry with only a title and
				// a URL, and no extension or quality. The adaptive and manifest steps below still
				// run.
				streamMap= info.get("hlsvp");
				streamMap=java.net.URLDecoder.decode(streamMap);
				String title=info.get("title");
		        title =java.net.URLDecoder.decode(title );
		        VideoData req=new VideoData();
		        req.VedioTitle=title;
		        req.DownloadUrl=streamMap;
		        videos.add(req);
			}
			
			else
				{
			// The map is decoded once and split on commas into one query string per stream. Each
			// of those is parsed and its values are decoded again.
			String[] vedioStreamList = java.net.URLDecoder.decode(streamMap).split(",");
			String baseUrl="";
                for (String vedioStream : vedioStreamList) {
                        Map<String, String> m = parseQueryString(vedioStream);
                        String videoFormat = java.net.URLDecoder.decode(m.get("type"));
                        String streamUrl = java.net.URLDecoder.decode(m.get("url"));
                        if(baseUrl.equals("")){
                        	baseUrl=utlis.GetTextbetween(streamUrl, "","?");
                        }
                        // A URL that already contains "signature" is kept as it is. Otherwise sig
                        // is appended. If neither is present, the whole list is abandoned and
                        // DownloadWebPagefex's result is returned instead.
                        if(!streamUrl.contains("signature"))
                        {
                        	if(m.get("sig")!=null)
                           {
                        		streamUrl=streamUrl+"&signature="+java.net.URLDecoder.decode(m.get("sig"));
                           }
                        	else
                        	{
                        		return DownloadWebPagefex(id,java.net.URLDecoder.decode(info.get("title")),info.get("length_seconds"));
                        	}
                        }
                        String downloadUrl=streamUrl;
                        streamUrl=streamUrl+"&type="+videoFormat;
                        String title=info.get("title");
                        title =java.net.URLDecoder.decode(title );
                        streamUrl=streamUrl+"&title="+title;
                        
                        VideoData req=new VideoData();
                        req.VedioTitle=title;
                        String quality=m.get("quality")+" - "+videoFormat.split(";")[0].split("/")[1];
                        req.DownloadUrl=downloadUrl;
                        videos.add(req);
                        
                } 
				}
            // adaptive_fmts is decoded and split the same way as the stream map, but here a
            // missing sig just leaves the URL unsigned.
            String adaptiveFormats=URLDecoder.decode(info.get("adaptive_fmts"));
            String[] adaptiveStreams=adaptiveFormats.split(",");
                for(String s:adaptiveStreams){
                	 Map<String, String> m = parseQueryString(s);
                     String videoFormat = java.net.URLDecoder.decode(m.get("type"));
                     String streamUrl = java.net.URLDecoder.decode(m.get("url"));
                     if(m.get("sig")!=null)
                     {
                     streamUrl=streamUrl+"&signature="+java.net.URLDecoder.decode(m.get("sig"));
                     }
                     String downloadUrl=streamUrl;
                     streamUrl=streamUrl+"&type="+videoFormat;
                     String title=info.get("title");
                     title =java.net.URLDecoder.decode(title );
                     streamUrl=streamUrl+"&title="+title;
                     VideoData req=new VideoData();
                     req.VedioTitle=title;
                     String quality=m.get("quality")+" - "+videoFormat.split(";")[0].split("/")[1];
                     req.DownloadUrl=downloadUrl;
                     if(downloadUrl.contains("itag=137"))
                    		  {
                    	  }
                    if(downloadUrl.contains("itag=135"))
                	  {
                	  }
                     videos.add(req);
                     
                }
 
                String urls="";
                String url=java.net.URLDecoder.decode(info.get("dashmpd")).replace("http://manifest.googlevideo.com/api/manifest/dash/source/youtube/", "");
               url=java.net.URLDecoder.decode(url).replace("http://manifest.googlevideo.com/api/manifest/dash/", "");
                // Example: after the prefixes are removed, "id/7/expire/9" splits into [id, 7,
                // expire, 9], which builds "id=7&expire=9&". A trailing key with no value ends in
                // "=".
                String[] segments=url.split("/");
                boolean isValue=false;
                // path segments alternate between key and value
                for(String segment:segments)
                {
                	if(isValue)
                	{
                		urls=urls+segment+"&";
                		isValue=false;
                	}
                	else{
                		urls=urls+segment+"=";
                		isValue=true;
                	}
                }
                	urls="http://manifest.googlevideo.com/api/manifest/dash?"+urls;
                
                              String title=info.get("title");
                              title =java.net.URLDecoder.decode(title );
                             VideoData req=new VideoData();
                             req.VedioTitle=title;
                             // The manifest entry is always added last, after the progressive and
                             // adaptive entries.
                             req.Extention="manifest";
                              req.DownloadUrl=urls;
                              videos.add(req);
                              
			}
			else
			if(!info.get("reason").contains("restricted") && !id.contains("&el=detailpage"))
			videos=DownloadWebPagef(id+"&el=detailpage&ps=default&eurl=&gl=US&hl=en");
			else{
			// tit and len keep "" and "0" when the refused response carries no title.
			String tit="";
			String len="0";
			if(info.get("title")!=null){
			tit=URLDecoder.decode(info.get("title"));
		    len=info.get("length_seconds");
			}
			videos=DownloadWebPagefex(id,tit,len);
			}
			
          
          
		} catch (Exception e) {
			
            e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * OnThreadResult is called on the worker thread with the extractor's list, which may be empty.
	 */
	public interface extractorlistener{
		void OnThreadResult(List<VideoData> list,VideoCash vd);
		boolean OnStartThread(int old);
	}
	

}
