package com.lanvatix.wmutil.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds a parsed XML file, finds nodes in it by XPath and writes it back to the same file.
 */
public class XmlHandler {

	public Document doc;

	private String fileName;

	public XmlHandler(String fileName) throws Exception {
		this.fileName = fileName;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
	}

	/**
	 * Returns the first node matching the xpath, or null when none does.
	 */
	public Node getNode(String xpath) throws XPathExpressionException {
		return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODE);
	}

	public void flush() throws Exception {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
				new StreamResult(new File(fileName)));
	}
}
