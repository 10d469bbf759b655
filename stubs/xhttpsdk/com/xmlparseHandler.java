/*
 * Stand-in for the xhttpsdk HTTP library's XML handler (not available here): a SAX handler that
 * xhttpAsync.get runs over an answer, and whose getObject() becomes the result.
 */
package xhttpsdk.com;

import org.xml.sax.helpers.DefaultHandler;

public abstract class xmlparseHandler extends DefaultHandler
{
	public abstract Object getObject();
}
