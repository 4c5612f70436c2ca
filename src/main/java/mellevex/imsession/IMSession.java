package mellevex.imsession;

import javax.servlet.http.HttpServletRequest;

/**
 * A signed-in user's session while a page is made: the request, the user (regID) and the
 * user's rights (one character a right, e.g. 'A' administrator).
 */
public class IMSession
{
	public final HttpServletRequest request;
	public final IMRequest imRequest;
	public final String _sid;
	public final String regID;
	public final String regRights;

	public IMSession(HttpServletRequest request, String sid, String regID, String regRights)
	{
		this.request = request;
		this.imRequest = new IMRequest(request);
		this._sid = sid;
		this.regID = regID;
		this.regRights = regRights;
	}
}
