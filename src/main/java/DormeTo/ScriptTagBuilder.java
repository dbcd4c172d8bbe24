package DormeTo;

/**
 * ScriptTagBuilder
 *
 * Builds include tags for the comma separated script paths, depending on the
 * tag type: javascript, css, clearbody or jquery.
 */
public class ScriptTagBuilder
{

	/**
	 * Tag names are matched ignoring case, and an unknown name yields an empty string. For
	 * clearbody and jquery the same markup repeats once per entry.
	 */
	public static String buildScripts(String scripts, String tagname)
	{

		// construct tag array
		// scripts must not be null. Each comma-separated entry produces one tag.
		String[] tags = scripts.split(",");

		String theseJS = "";

		String version = "2.8.0r4";

		for (int idx = 0; idx < tags.length; idx++) {
			String item = tags[idx];
			tagname = tagname.toLowerCase();
			if (tagname.equals("javascript") ) {
				// The version and path are joined with no separator, so "2.8.0r4" + "/a.js"
				// gives ".../2.8.0r4/a.js".
				theseJS += "<script type='text/javascript' src='http://yui.yahooapis.com/" + version + item + "'></script>\r\n";
			} else if(tagname.equals("css") ){
				theseJS += "<link rel='stylesheet' type='text/css' href='http://yui.yahooapis.com/" + version + item  + "'/>\r\n";
			} else if(tagname.equals("clearbody") ){
				theseJS += "<script>YAHOO.util.Event.onDOMReady(function(){  document.body.className = 'yui-skin-sam';});</script><style type='text/css'>   body {    margin:0;    padding:0;  }  .yui-dt table { width:100%;}</style>";
			} else if(tagname.equals("jquery") ) {
				theseJS += "<script type='text/javascript' src='http://ajax.googleapis.com/ajax/libs/jquery/1.4/jquery.min.js'></script>";
			}
		}
		return theseJS;
	}
}
