/*
 * Parses the whole stream into a DOM tree, then looks only at the direct children of the root
 * element. It keeps the text of those whose tag is one of four known names and ignores everything
 * else.
 */
package com.pelvivex.minifisher.service;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析固件描述 XML：根元素下的 version（带点的版本号）、name（固件文件名）、path（下载地址）、
 * length（文件长度），按元素名放入 HashMap。
 */
public class FwParseXmlService {

	public HashMap<String, String> fwparseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		// Only direct children are visited; whitespace text nodes, comments and tags nested deeper
		// are skipped.
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				String name = childElement.getNodeName();
				if ("version".equals(name) || "name".equals(name) || "path".equals(name)
						|| "length".equals(name)) {
					// The text is trimmed. A repeated tag overwrites the earlier value, and a
					// missing tag is simply absent, so get returns null for it.
					hashMap.put(name, childElement.getTextContent().trim());
				}
			}
		}
		return hashMap;
	}
}
