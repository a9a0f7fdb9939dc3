/*
 * Turns an XML string into a multimap from element and attribute paths to values. xmlParser trims
 * the text, parses it as UTF-8 and checks the document element's name. It then hands that element
 * to collect, which recurses through child elements and extends the path at each level. A parse
 * failure or a wrong root gives an empty map instead of an exception.
 */
package com.tormeria.wisdommedical.util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML 解析工具
 */
public final class XmlUtils {

    private static final Logger log = LoggerFactory.getLogger(XmlUtils.class);

    private XmlUtils() {
    }

    /**
     * 把 root 之下每个元素的文本和属性放进 Multimap。键由根起的路径组成：每个元素名前加 "->"，
     * 属性名前加 "=>"，例如 "->ClinicalDocument->typeId=>extension"、
     * "->ClinicalDocument->recordTarget->patientRole->patient->name"。同一路径出现多次时按文档顺序保留多个值。
     * 文档根元素不是 root 或无法解析时返回空 Multimap。
     */
    public static Multimap<String, String> xmlParser(String xml, String root) {
        Multimap<String, String> map = ArrayListMultimap.create();
        if (xml == null || xml.trim().isEmpty()) {
            return map;
        }
        Document document;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The text is trimmed before parsing because whitespace before an XML declaration
            // makes the parser reject the input.
            document = builder.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            log.error("xml解析失败：{}", e.getMessage());
            return map;
        }
        Element element = document.getDocumentElement();
        // The name is compared exactly, including any prefix, because getNodeName returns the
        // qualified name.
        if (element == null || !element.getNodeName().equals(root)) {
            return map;
        }
        collect(element, "", map);
        return map;
    }

    private static void collect(Element element, String parentPath, Multimap<String, String> map) {
        String path = parentPath + "->" + element.getNodeName();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // Attributes are added before any child element is visited, so they come first under a
            // path. NamedNodeMap lists them in an order the parser chooses, not necessarily as
            // written.
            map.put(path + "=>" + attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                collect((Element) child, path, map);
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Text and CDATA pieces around child elements are joined, so <a>x<b/>y</a> records
                // "xy" under ->a, after the entries for ->a->b. Comments and processing
                // instructions are ignored.
                text.append(child.getNodeValue());
            }
        }
        // 只记录有内容的文本，纯容器元素不记
        String value = text.toString().trim();
        if (!value.isEmpty()) {
            map.put(path, value);
        }
    }
}
