package mellevex.util;

import mellevex.imsession.IMSession;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * class MultipartRequest can easily parse the multipart/form-data which is
 * sent by a browser when uploading files via a html form with
 * enctype=multipart/form-data. MultipartRequest can also generate such
 * MIME format data to build a multipart/request-data to be sent to a
 * upload servlet, thus allowing servlet to servlet communications.
 *
 * Also, the MultipartRequest is a facade for HttpServletRequest, a
 * regular HttpServletrequest can be wrapped into a MultipartRequest
 * and handled the same way.
 */
public class MultipartRequest {

  final static public int MP_STRING_PARAM = 0;
  final static public int MP_FILE_PARAM = 1;

  private final static String CRLF = "\r\n";

  /**
   * String representation of the boundary
   */
  String m_boundary;
  Vector<MultiParam> m_params;
  Hashtable<String, Vector<String>> m_hashParams;
  Properties m_fileParams;

  /**
   * Multipart requests have to be cleaned up after use:
   * the temporary files have to be deleted
   *
   * you can use cleanup() for this
   * the MultipartRequest has to keep track of these files
   */
  File m_dirTmp;
  HashSet<String> m_multipartFiles;

  ServletInputStream m_inputStream;
  HttpServletRequest m_request = null;

  /**
   * a temporary buffer used to parse multipart/form-data
   */
  byte[] m_buffer;

  private static final int m_bufferSize = 8192;

  /**
   * parser states
   */
  private static final int PARSE_BOUNDARY = 0;
  private static final int PARSE_HEADER = 1;
  private static final int PARSE_BODY = 2;

  /**
   * Generates a String to be used as a boundary.
   *
   * This is not done quite properly but will do for our purpose.
   */
  private static String generateBoundary() {

    // use System.currentTimeMillis() to avoid duplicates over time
    Random rand = new Random();
    String time = String.valueOf(System.currentTimeMillis());

    // first 5 characters of time
    String res = time.substring(0, 5);

    // 20 random values, each appended as the decimal number of a character code
    for (int i = 0; i < 20; i++) {
      int c = rand.nextInt(54);
      if (c < 10) {
        res = res + ((int) '0' + c);
      }
      else if (c < 34) {
        res = res + ((int) 'a' + c - 10);
      }
      else {
        res = res + ((int) 'A' + c - 34);
      }
    }

    // the remaining characters of time
    res = res + time.substring(5);

    return res;
  }

  private int fillBuffer(int bufMax) throws IOException {
    // fill the buffer
    int bytesRead = 0;
    bytesRead = m_inputStream.read(m_buffer, bufMax,
                                   m_bufferSize - bufMax);
    if (bytesRead == -1) {
      throw new EOFException("End of stream reached in fillBuffer()");
    }
    return bytesRead;
  }

  /**
   * returns position of searched array in searched
   * starts at 0
   *
   * @param searched Array to search
   * @param searchedLen length to search within array
   * @param startLoc  Index to start search in array
   * @param searchedFor byte[] to search for
   * @param searchedForLen length used
   * @return offset within searched array of occurrence or -1
   */
  private static int pos(byte[] searched, int searchedLen, int startLoc,
                         byte[] searchedFor, int searchedForLen) {

    // the remaining area is too short for a match
    if (searchedLen - startLoc < searchedForLen) {
      return -1;
    }

    int found = -1;
    int end = searchedLen - searchedForLen;

    for (int i = startLoc; i < end; i++) {

      if (searched[i] == searchedFor[0]) {

        // the first character matches, compare the rest
        boolean match = true;
        for (int offset = 1; offset < searchedForLen; offset++) {
          if (searched[i + offset] != searchedFor[offset]) {
            match = false;
            break;
          }
        }

        if (match) {
          found = i;
          break;
        }
      }
    }
    return found;
  }

  private void addHashParam(String key, String value, int type) {
    m_params.add(new MultiParam(key, value, type));
    if (m_hashParams.containsKey(key)) {
      m_hashParams.get(key).addElement(value);
    }
    else {
      Vector<String> v = new Vector<String>();
      v.addElement(value);
      m_hashParams.put(key, v);
    }
    if (type == MP_FILE_PARAM) {
      m_multipartFiles.add(value);
    }
  }

  /**
   * parses the multipart/form-data of the request and builds
   * a collection of parameters
   */
  private void parse() throws IOException {

    int bufMax = 0; // number of valid bytes in buffer
    final byte[] m_bytesBoundary = ("\r\n" + m_boundary).getBytes();
    int m_bBoundLen = m_bytesBoundary.length;

    int boundPos = -1;
    int parseState = PARSE_BOUNDARY;

    bufMax = fillBuffer(bufMax);

    boundPos = pos(m_buffer, bufMax, 0,
                   m_boundary.getBytes(), m_boundary.length());

    if (boundPos == -1) {
      Helper.DEBUG("MultipartRequest",
                   "parse() no starting boundary found");
      throw new IOException();
    }

    String param = null;
    StringBuffer value = null;
    File file = null;
    FileOutputStream os = null;
    int len = 0;
    int p2 = bufMax;
    boolean feedBuffer = false;
    boolean lastItem = false;

    try {
    while (true) {

      switch (parseState) {
        case PARSE_BOUNDARY: {
          // found a boundary: store the previous part either as a string or a file
          boolean param_is_file = false;
          if (os != null) {
            os.close();
            os = null;
            value = new StringBuffer(file.getPath());
            len = 0;
            file = null;
            param_is_file = true;
          }
          if (param != null) {
            if (value != null) {
              addHashParam(param, value.toString(), param_is_file ? MP_FILE_PARAM : MP_STRING_PARAM);
            }
            param = null;
            value = null;
          }
          if (lastItem) {
            return;
          }
          // skip the boundary and the CRLF following it
          boundPos += m_bBoundLen;
          parseState = PARSE_HEADER;
        }// case PARSE_BOUNDARY, falls through

        case PARSE_HEADER: {

          int headPos = pos(m_buffer, bufMax, boundPos,
                            CRLF.getBytes(), 2);
          while (headPos > 0 && headPos != boundPos) {
            String headStringPart = new String(m_buffer, boundPos, headPos - boundPos);
            if (headStringPart.toLowerCase().startsWith("content-disposition:")) {
              int index = headStringPart.toLowerCase().indexOf(" name=");
              param = headStringPart.substring(index + 7, headStringPart.indexOf("\"", index + 7));
              int fileIndex = headStringPart.toLowerCase().indexOf(" filename=");
              if (fileIndex != -1) {
                // get a temporary file and stream to write to
                file = File.createTempFile("multi", ".par", m_dirTmp);
                if (file != null) {
                  m_multipartFiles.add(file.getPath());
                  os = new FileOutputStream(file);
                }
                try {
                  int firstFileNameQuotes = headStringPart.indexOf("\"", fileIndex + 1);
                  String filePart = headStringPart.substring(firstFileNameQuotes + 1, headStringPart.indexOf("\"", firstFileNameQuotes + 1));
                  // keep filename mapped to param name
                  m_fileParams.setProperty(param, filePart);
                }
                catch (Throwable t) {
                }
              }
            }
            boundPos = headPos + 2;
            headPos = pos(m_buffer, bufMax, boundPos,
                          CRLF.getBytes(), 2);
          }
          if (headPos == -1) {
            feedBuffer = true;
            break;
          }//found
          boundPos += 2;
          parseState = PARSE_BODY;
        }// case PARSE_HEADER, falls through

        case PARSE_BODY: {

          int boundPos2 = pos(m_buffer, bufMax, boundPos,
                              m_bytesBoundary, m_bBoundLen);
          boolean endReached = false;
          if (boundPos2 == -1 || boundPos2 > bufMax - m_bBoundLen - 2) {
            p2 = bufMax - m_bBoundLen - 2;
          }
          else {
            if (m_buffer[boundPos2 + m_bBoundLen] == (byte) '-' &&
                m_buffer[boundPos2 + m_bBoundLen + 1] == (byte) '-') {
              lastItem = true;
              endReached = true;
              p2 = boundPos2;
            }
            else if (m_buffer[boundPos2 + m_bBoundLen] == (byte) '\r' &&
                     m_buffer[boundPos2 + m_bBoundLen + 1] == (byte) '\n') {
              endReached = true;
              p2 = boundPos2;
            }
            else {// a boundary not followed by CRLF or -- belongs to the data,
              // keep the length of boundary and CRLF for the next search
              p2 = bufMax - m_bBoundLen - 2;
            }
          }

          if (p2 >= boundPos) {
            if (os == null) {
              if (value == null) {
                value = new StringBuffer(new String(m_buffer, boundPos, p2 - boundPos));
              }
              else {
                value.append(new String(m_buffer, boundPos, p2 - boundPos));
              }
            }
            else {
              os.write(m_buffer, boundPos, p2 - boundPos);
              len += p2 - boundPos;
            }
            boundPos = p2;

            if (endReached) {
              boundPos = boundPos + 2;
              parseState = PARSE_BOUNDARY;
            }
          }

          break;
        } // case PARSE_BODY

      }// switch

      if (feedBuffer || bufMax - p2 < m_bBoundLen + 3) {
        // move the unparsed rest to the start and refill the buffer
        feedBuffer = false;
        int newleft = bufMax - boundPos;
        for (int i = 0; i < newleft; i++) {
          m_buffer[i] = m_buffer[boundPos + i];
        }
        bufMax = fillBuffer(newleft);
        boundPos = 0;
        bufMax += newleft;
        p2 = bufMax;
      }
    }
    }
    finally {
      if (os != null) {
        os.close();
      }
    }
  }

  /**
   * constructs a new multipart request
   */
  public MultipartRequest() {
    m_hashParams = new Hashtable<String, Vector<String>>();
    m_params = new Vector<MultiParam>();
    m_boundary = generateBoundary();
    m_multipartFiles = new HashSet<String>();
    m_fileParams = new Properties();
  }

  /**
   * construct a multipart request (form data) out of the request
   * this class allows you to handle regular request and multipart
   * request the same way
   */
  public MultipartRequest(IMSession session, String tempDirPath) throws IOException {

    String contentType = session.request.getHeader("content-type");
    m_params = new Vector<MultiParam>();

    // regular HTTP request without multipart data
    if (contentType == null || !contentType.toLowerCase().startsWith("multipart")) {
      m_request = session.request;
      Enumeration paramNames = session.request.getParameterNames();
      while (paramNames.hasMoreElements()) {
        String key = (String) paramNames.nextElement();
        String[] param = session.request.getParameterValues(key);
        if (param != null) {
          for (int i = 0; i < param.length; i++) {
            m_params.add(new MultiParam(key, param[i], MP_STRING_PARAM));
          }
        }
      }
      return;
    }

    m_hashParams = new Hashtable<String, Vector<String>>();
    m_multipartFiles = new HashSet<String>();
    m_fileParams = new Properties();

    int bIndex = contentType.indexOf("boundary=");
    m_boundary = "--" + contentType.substring(bIndex + 9);

    m_inputStream = session.request.getInputStream();

    m_buffer = new byte[m_bufferSize];
    m_dirTmp = new File(tempDirPath);
    if (!m_dirTmp.exists()) {
      m_dirTmp.mkdir();
    }
    try {
      parse();
    }
    catch (IOException e) {
      cleanup();
      throw e;
    }
    m_inputStream.close();
  }

  /**
   * sets the string used as a boundary
   * - override if needed, generates a random string per default
   */
  public void setBoundary(String boundary) {
    m_boundary = boundary;
  }

  /**
   * adds a parameter to the MultiPart Request
   */
  public void addParam(String key, String value, int type) {
    MultiParam p = new MultiParam(key, value, type);
    m_params.add(p);
  }

  /**
   * add a parameter to the MultipartRequest or replace existing one
   * the case where there are multiple parameters of same key is not
   * handled by this method
   */
  public void addOrReplaceParam(String key, String value, int type) {
    boolean found = false;
    for (int i = 0; i < m_params.size(); i++) {
      MultiParam currParam;
      currParam = m_params.get(i);
      if (key.equals(currParam.m_paramName) &&
          type == currParam.m_paramType) {
        currParam.m_paramValue = value;
        found = true;
      }
    }
    if (!found) {
      MultiParam p = new MultiParam(key, value, type);
      m_params.add(p);
    }
  }

  /**
   * returns the correct MIME type to be used for the body
   * of a multipart request
   */
  public String getContentType() {
    return "multipart/form-data; boundary=" + m_boundary;
  }

  /**
   * writes the multipart/request-data body
   * to a stream
   */
  public void writeMultipartBodyTo(OutputStream o) throws IOException {

    String boundary = "--" + m_boundary + CRLF;
    String boundaryLast = "--" + m_boundary + "--" + CRLF;
    byte[] b_boundary = boundary.getBytes();

    MultiParam currParam;

    for (int i = 0; i < m_params.size(); i++) {
      currParam = m_params.get(i);
      o.write(b_boundary);
      currParam.writeTo(o);
    }
    o.write(boundaryLast.getBytes());
  }

  /**
   * returns the length needed for storing the multipart/requests-data
   */
  public int getBodyLength() throws IOException {

    String boundary = "--" + m_boundary + CRLF;
    String boundaryLast = "--" + m_boundary + "--" + CRLF;
    int boundaryLen = boundary.length();

    MultiParam currParam;
    int bodylength = 0;

    for (int i = 0; i < m_params.size(); i++) {
      currParam = m_params.get(i);
      bodylength += boundaryLen + currParam.getLength();
    }
    bodylength += boundaryLast.length();

    return bodylength;
  }

  /**
   * returns the multipart/request-data body as a byte array
   */
  public byte[] getMultipartBody() throws IOException {

    String boundary = "--" + m_boundary + CRLF;
    String boundaryLast = "--" + m_boundary + "--" + CRLF;

    byte[] buffer = new byte[getBodyLength()];
    byte[] b_boundary = boundary.getBytes();

    MultiParam currParam;
    long pos = 0;
    for (int i = 0; i < m_params.size(); i++) {
      currParam = m_params.get(i);
      pos = MultiParam.copyBytes(b_boundary, buffer, pos);
      pos = currParam.getBytes(buffer, pos);
    }
    pos = MultiParam.copyBytes(boundaryLast.getBytes(), buffer, pos);

    return buffer;
  }


  /**
   * returns an Enumeration of all parameter names of the request / multipart request
   */
  public Enumeration<String> getParameterNames() {
    if (m_request != null) {
      return m_request.getParameterNames();
    }
    return m_hashParams.keys();
  }

  /**
   * returns the first value for a key; for a regular request the value
   * of the wrapped request is passed through
   */
  public String getParameter(String key) {
    if (m_request != null) {
      return m_request.getParameter(key);
    }
    // multipart/form-data
    Vector v = (Vector) m_hashParams.get(key);
    if (v == null || v.isEmpty()) {
      return null;
    }
    return (String) v.firstElement();
  }

  /**
   * returns all values for a key as a string array
   */
  public String[] getParameterValues(String key) {
    if (m_request != null) {
      return m_request.getParameterValues(key);
    }
    Vector v = (Vector) m_hashParams.get(key);
    if (v == null || v.isEmpty()) {
      return null;
    }
    return (String[]) v.toArray(new String[0]);
  }

  /**
   * returns the file name that was posted for a parameter
   */
  public String getFileNameFor(String param) {
    if (m_request != null || m_fileParams == null) {
      return null;
    }
    return m_fileParams.getProperty(param);
  }

  /**
   * returns the value of the header of the regular request or null
   */
  public String getHeader(String name) {
    if (m_request != null) {
      return m_request.getHeader(name);
    }
    return null;
  }

  /**
   * tells if the request is a multipart request
   */
  public boolean isMultiPart() {
    return m_request == null;
  }

  /**
   * for the case where files have been uploaded to the server the files
   * need to be deleted
   */
  public void cleanup() {
    if (m_multipartFiles == null) {
      return;
    }
    Iterator<String> i = m_multipartFiles.iterator();
    String fileName;
    while (i.hasNext()) {
      fileName = i.next();
      new File(fileName).delete();
    }
  }

}
