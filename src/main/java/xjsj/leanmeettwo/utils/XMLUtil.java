/*
 * Parses an XML string into a flat map from each child name of the root to its text. A child that
 * has children of its own is stored as those children written back out as XML text by
 * getChildrenText. External entities are neither expanded nor loaded.
 */
package xjsj.leanmeettwo.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * xml解析
 */
public class XMLUtil {

        public static Map doXMLParse(String strxml) throws JDOMException, IOException {
            // The declared encoding is rewritten to UTF-8 to match the bytes produced by
            // getBytes("UTF-8") below. A null argument reaches replaceFirst before the check and
            // throws; only an empty string returns null.
            strxml = strxml.replaceFirst("encoding=\"[^\"]*\"", "encoding=\"UTF-8\"");

            if(null == strxml || "".equals(strxml)) { return null; }

            Map m = new HashMap();

            InputStream in = new ByteArrayInputStream(strxml.getBytes("UTF-8"));
            SAXBuilder builder = new SAXBuilder();
            // 不解析外部实体
            builder.setExpandEntities(false);
            // Every external entity resolves to empty input, so referenced DTDs or files add
            // nothing to the document.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
            List list = root.getChildren();
            Iterator it = list.iterator();
            while(it.hasNext()) {
                Element e = (Element) it.next();
                String k = e.getName();
                String v = "";

                List children = e.getChildren();
                // Example: <xml><a>1</a><b><c>2</c></b></xml> gives a=1 and b=<c>2</c>. A repeated
                // child name overwrites the earlier value in the map.
                if(children.isEmpty()) {
                    v = e.getTextNormalize();
                } else {
                    v = XMLUtil.getChildrenText(children);
                }

                m.put(k, v);
            }

            //关闭流
            in.close();

            return m;
        }

    /**
     * 获取子结点的xml
     */
    public static String getChildrenText(List children) {
        StringBuilder sb = new StringBuilder();
        if(!children.isEmpty()) {
            Iterator it = children.iterator();
            while(it.hasNext()) {
                Element e = (Element) it.next();
                String     name = e.getName();
                String     value = e.getTextNormalize();
                List list = e.getChildren();
                // Each element is written as a start tag, then its nested children, then its own
                // normalized text, then an end tag; attributes are not written.
                sb.append("<" + name + ">");
                if(!list.isEmpty()) {
                    sb.append(XMLUtil.getChildrenText(list));
                }
                sb.append(value);
                sb.append("</" + name + ">");
            }
        }

        return sb.toString();
    }
}
