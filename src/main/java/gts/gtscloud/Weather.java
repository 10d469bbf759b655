/*
 * Holds one file entry from the restore list: numeric type, download URL and server path, each
 * empty until set.
 */
package gts.gtscloud;

public class Weather {

	private String _type = "";
	private String _url = "";
	private String _path = "";
	
	public Weather()
	{
		super();
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _val) {
		this._type = _val;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _val) {
		this._url = _val;
	}

	public String get_path() {
		return _path;
	}

	public void set_path(String _val) {
		this._path = _val;
	}
}
