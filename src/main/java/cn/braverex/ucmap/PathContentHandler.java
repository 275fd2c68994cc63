/*
 * SAX handler that collects one PathHolder per step element. It creates the holder at the step's
 * start and appends it at its end, into a list created in startDocument.
 */
package cn.braverex.ucmap;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PathContentHandler extends DefaultHandler {

	private PathHolder currentStep;
	private Vector steps;

	public void characters(char[] ch, int start, int length) {
	}

	/**
	 * Matching uses localName, so a parser that reports empty local names collects nothing.
	 */
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("step") && currentStep != null) {
			steps.add(currentStep);
			currentStep = null;
		}
	}

	public void startDocument() {
		steps = new Vector();
	}

	public void startElement(String uri, String localName,
			String qName, Attributes attributes) {
		if (localName.equals("step")) {
			currentStep = new PathHolder(this );
		}
	}  
}
