package com.fenvenex.utilities.parser;

import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.multipart.MultiPart;
import com.fenvenex.utilities.xml.Configuration;
import com.fenvenex.utilities.xml.XMLBuilderUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiPartParser {
	/**
	 * Reset at the start of each multipart parse, so a second parse on the same instance starts
	 * from the beginning.
	 */
	private int m_lastPos = 0; // start of the next line in the buffer, -1 once exhausted
	private ArrayList<MultiPart> m_parts;
	private Configuration m_responseConf = null;
	
	/**
	 * Returns the line including its trailing "\r" or "\r\n"; a lone "\n" does not end a line.
	 * Past the end it returns one zero byte and sets the position to -1.
	 */
	private byte[] getLineFromBuffer( byte[] buffer, int start ){
		byte b;
		
		// check for 'no more lines'
		if ( start >= buffer.length ) { 
			m_lastPos = -1; // signal to return that was the last line
			byte[] ret = new byte[1];
			ret[0]=0;			
			return ret;
		}
		
		// otherwise find the next carriage return, new line
		int end = start;
		
		do {
			b=buffer[end++];
			if ( b == '\r'  ) { break; }
		} while ( end < buffer.length );
		
		if ( end < buffer.length && buffer[end] == '\n' ) { end++; }
		
		// now extract the line in it's entirety and return
		byte[] lineBytes = new byte[end-start];
		for ( int i=start; i<end; i++ ) { lineBytes[i-start]=buffer[i]; }
		
		// set the new last pos
		m_lastPos=end++;
		
		return lineBytes;
		
	}
	
	public String toString() {
		String ret;
		
		// After a multipart parse m_parts is set and is reported; before any parse with no XML
		// this loop throws NullPointerException.
		if ( m_parts == null && m_responseConf != null ) {
			ret="XML Report\n";
			// Overwrites the heading assigned just above.
			ret=m_responseConf.getXML().getFormattedString(4);
		} else {
			ret="MultiPart Report\n";
			for ( MultiPart p : m_parts )
				ret+=p.getContentId()+" | "+p.getContentType()+" | "+p.getEncoding()+" | "+p.getDataType()+"\n";
		}
		
		return ret;
	}
	
	public Configuration getResponseConfig() {
		return m_responseConf;
	}
	
	public MultiPart getPart(String contentId) {
		for ( MultiPart p : m_parts )
			if ( p.getContentId().equalsIgnoreCase(contentId) )
				return p;
		return null;
	}
	
	public ArrayList<MultiPart> getParts() {
		return m_parts;
	}
	
	public void parse( String fname ) {
		m_parts = new ArrayList<MultiPart>();
		
		try {
			byte[] buffer = FileUtils.fileToBytes(fname);
			parse( buffer );
		} catch (Exception e) {
			System.err.println( e.getMessage() ); e.printStackTrace();
		}
	}

	public void parse(  byte[] buffer) {
		// Envelope and XML responses set only the configuration; m_parts keeps whatever it held
		// before.
		if ( new String(buffer).startsWith("<env:Envelope") ) {
			String config = new String(buffer);
			m_responseConf = XMLBuilderUtil.convertToConfig(config);
		} else if ( new String(buffer).startsWith("<?xml") ) {
			String config = new String(buffer);
			// Drops everything up to the first '>', the XML declaration, and renames return
			// elements to value before conversion.
			config = config.substring(config.indexOf('>')+1);  // strip that first line
			config = config.replaceAll("<return>","<value>");
			config = config.replaceAll("</return>","</value>");
			m_responseConf = XMLBuilderUtil.convertToConfig(config);
			
		} else {
			m_parts = new ArrayList<MultiPart>();
			
			// An empty or "Error:" response becomes one part with id "error" holding the raw
			// bytes.
			if ( buffer.length == 0 || new String(buffer).startsWith("Error:") ) {
				// an empty or error response becomes a single error part
				MultiPart part = new MultiPart();
				part.setContentId("error");
				part.setContentType("error");
				part.setEncoding("text");
				part.setContents(buffer);
				m_parts.add(part);
				
			} else {
				try {
					byte[] lineBuffer = getLineFromBuffer(buffer, 0);
					String line = new String( lineBuffer ).replace("\n","").replace("\r", "");
					
					// Skips preamble lines until the first divider; with no divider, the zero byte
					// returned at the end never matches and this loops forever.
					while(!line.startsWith("------=_Part_")){
						lineBuffer = getLineFromBuffer(buffer, m_lastPos);
						line = new String( lineBuffer ).replace("\n","").replace("\r","");
					}
					
					// the last line is the delimiter
					String divider = line;
					
					// ok, let's build a part
					MultiPart part = new MultiPart();
					
					boolean doingContent = false;
					while (m_lastPos!=-1) {
						lineBuffer = getLineFromBuffer(buffer, m_lastPos);
						// At the end the part being built is discarded; only parts closed by a
						// divider line, including the final one, are added.
						if ( m_lastPos < 0 ) { break; } // we're done
						
						line = new String( lineBuffer ).trim();
						
						// push the previous part into the list and start a new one
						if ( line.startsWith(divider) ) {
							// the line break before a divider belongs to the divider, not to the content
							byte[] content = part.getContents();
							if ( content != null ) {
								int end = content.length;
								if ( end > 0 && content[end-1] == '\n' ) { end--; }
								if ( end > 0 && content[end-1] == '\r' ) { end--; }
								part.setContents(Arrays.copyOf(content, end));
							}
							m_parts.add(part);
							part = new MultiPart();

							doingContent = false;
							continue; // move on to the next line immediately
						}
						
						if ( doingContent ) {
							// Content keeps its original line endings because the untrimmed bytes
							// are added; the last one, before the divider, is dropped there.
							part.addContent(lineBuffer);
						} else {
							// header lines of the part
							if ( line.startsWith("Content-Type: ") ) {
								part.setContentType( line.substring("Content-Type: ".length())); 
								continue;
							} 

							if ( line.startsWith("Content-Transfer-Encoding: ") ) {
								part.setEncoding( line.substring("Content-Transfer-Encoding: ".length())); 
								continue;
							} 

							if ( line.startsWith("Content-ID: ") ) {
								part.setContentId(line.substring("Content-ID: ".length())); 
								continue;
							} 
							
							// we're out of the header section
							doingContent = true;
						}
						
					}
					
				} catch (Exception e) {
					System.err.println( e.getMessage() ); e.printStackTrace();
				}
			}
		
		}
	}
	

	
	public static void main( String[] args ) {
		MultiPartParser p = new MultiPartParser();
		
		p.parse("/Users/jdoe/Downloads/rrr/samplepart");
		System.out.println(p);
		
		MultiPart part = p.getPart("<a5714487-56a8-4eb6-8a6b-650542e8fab9>");
		System.out.println( new String(part.getContents() ) );
		
		part = p.getPart("<0cb84c89-e50e-4e6f-aeaf-8446e38a06f1>");
		try {
			FileUtils.writeBytesToFile("/Users/jdoe/Downloads/rrr/one.pdf", part.getContents() );
			FileUtils.writeBytesToFile("/Users/jdoe/Downloads/rrr/one.docx", part.getContents() );
		} catch (Exception e) {
			System.err.println( e.getMessage() ); e.printStackTrace();
		}
	}
}
