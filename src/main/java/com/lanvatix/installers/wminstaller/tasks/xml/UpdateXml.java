/*
 * Edits one XML file, set up fluently with file(), then xpath() and value(). execute() loads the
 * file and looks up the xpath node. It either deletes that node, when value equals
 * REMOVE_XML_NODE, or writes value as its text, creating missing elements first. It then flushes
 * the handler. Both xpath and value must be set before execute().
 */
package com.lanvatix.installers.wminstaller.tasks.xml;

import com.lanvatix.installers.wminstaller.tasks.Task;
import com.lanvatix.wmutil.xml.XmlHandler;

import java.io.File;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdateXml extends Task<Void> {
    private File file;
    private String filename;
    private String xpath;
    private String value;
    private XmlHandler xmlHandler;

    /**
     * When value equals this marker, execute deletes the node instead of writing text.
     */
    public static String REMOVE_XML_NODE="removeNode";

    private UpdateXml(String fileName) {
        filename = fileName;
        file = new File(fileName);
    }

    public static UpdateXml file(String fileName) {
        return new UpdateXml(fileName);
    }

    public UpdateXml xpath(String node) {
        xpath = node;
        return this;
    }

    public UpdateXml value(String val) {
        value = val;
        return this;
    }

    // Returns the node at the path, creating it and any missing ancestors.
    private Node createNode(XmlHandler handler, String path) throws Exception {
        Node target = handler.getNode(path);
        if (target == null) {
            // For "/a/b/c", nodeName is "c" and parentPath is "/a/b"; a path with no '/' makes
            // substring throw.
            String nodeName = path.substring(path.lastIndexOf('/') + 1, path.length());
            String parentPath = path.substring(0, path.lastIndexOf('/'));

            Node parent = handler.getNode(parentPath);

            if (parent == null) {
                createNode(handler, parentPath);
            }

            Element newElement = handler.doc.createElement(nodeName);
            // The parent is looked up again because the recursive call above may have just created
            // it.
            parent = handler.getNode(parentPath);
            return parent.appendChild(newElement);
        } else {
            return target;
        }
    }

    private XmlHandler updateValue(XmlHandler handler, Node target) throws Exception {
        target = createNode(handler, xpath);
        target.setTextContent(value);
        return handler;
    }

    private XmlHandler removeNode(XmlHandler handler, Node target) throws XPathExpressionException {
        // The parent path is xpath without its last segment.
        Node parent = handler.getNode(xpath.substring(0, xpath.lastIndexOf('/')));
        // A node that is not there is already removed.
        if (target != null)
            parent.removeChild(target);
        return handler;
    }

    @Override
    public Void execute() throws Exception {
        // A missing file is an error here; this task never creates the file.
        if (file.exists()) {
            xmlHandler = new XmlHandler(filename);
            Node target = xmlHandler.getNode(xpath);
            if(REMOVE_XML_NODE.equals(value)) {
                xmlHandler = removeNode(xmlHandler, target);
            }else{
                xmlHandler = updateValue(xmlHandler,target);
            }

            xmlHandler.flush();
            return null;
        } else
            throw new Exception("Path to xml file is incorrect: " + filename);
    }
}
