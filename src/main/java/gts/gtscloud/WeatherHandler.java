/*
 * SAX handler that turns the restore reply into Weather entries: each file element's type, url and
 * path attributes become one entry, and the result element's value is kept in myresult.
 * SaveActivity receives the list through getObject and checks myresult when it is empty.
 */
package gts.gtscloud;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import xhttpsdk.com.xmlparseHandler;

public class WeatherHandler extends xmlparseHandler {

	/**
	 * Static, so all handlers share one list; each startDocument replaces it with an empty one.
	 */
	public static ArrayList<Weather> weatherList;
	private Weather weather;
	public String myresult = "";

	public WeatherHandler() {

	}

	@Override
	public void startDocument() throws SAXException {
		// 文档开始时触发
		// 初始化 weatherList
		weatherList = new ArrayList<Weather>();
	}

	@Override
	public void endDocument() throws SAXException {
		// 文档结束时触发
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		// namespaceURI 是命名空间
		// localName 是不带前缀的标签名
		// qName 是带前缀的标签名
		// Attributes 是属性列表，通过如下方式取得属性值：attr.getValue(0);

		Log.i("test", "localName" + localName);
		
		
		if (localName.equals("result")) {
			Log.i("test", "result" + attr.getValue("value"));
			// getValue returns null for a missing attribute, so myresult and the Weather fields
			// can become null.
			myresult = attr.getValue("value");
		}
		if (localName.equals("file")) {
			weather = new Weather();
			weather.set_type(attr.getValue("type"));
			weather.set_url(attr.getValue("url"));
			weather.set_path(attr.getValue("path"));
		} 
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// 当到一个结束标签的时候，会触发这个方法
		// 如果是file结束标签，就添加到集合中
		if (localName.equals("file") && weather != null) {
			// An entry is added only at its closing tag and the reference is cleared, so a stray
			// closing file tag adds nothing.
			weatherList.add(weather);
			weather = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 标签中间的文本内容不做处理
	}

	@Override
	public Object getObject() {
		return weatherList;
	}

}
