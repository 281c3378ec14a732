/*
 * Streams an XML file with StAX and builds a map from user name to password-hash text. A depth
 * counter tracks only record elements. A depth-1 record named "users" sets isUsers, and each
 * depth-2 record's name attribute then becomes the current userName. Inside such a record, a value
 * element named passHash sets isHash, and the next character event is stored under that name.
 * State fields and the map persist across calls, so calling process twice on one instance adds to
 * the same map.
 */
package com.zallador.microgateway.server.is;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads the user names and their password hashes from the nested
 * "users" record of a users XML file.
 */
public class UsersXmlReader {

    private String usersFile;

    /**
     * Counts only open record elements. Other elements do not change it.
     */
    private int recordDepth;

    private boolean isUsers;

    private String userName;    

    private boolean isHash;
    
    private HashMap<String, String> userMap;

    private static final QName RECORD = new QName("record");

    private static final QName VALUE = new QName("value");

    private static final QName NAME = new QName("name");

    private static final String USERS = "users";

    private static final String PASSHASH = "passHash";

    public UsersXmlReader(String usersFile) {
        this.usersFile = usersFile;
        this.userMap = new HashMap<String, String>();
    }

    public Map<String,String> process() throws IOException, XMLStreamException {
        XMLEventReader eventReader;
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Turns off DTD and external entity support, so the parser resolves neither while reading
        // the file.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        // The FileReader is closed when reading ends or fails, and uses the platform default charset.
        try (FileReader fileReader = new FileReader(usersFile)) {
            eventReader = factory.createXMLEventReader(fileReader);
            XMLEvent event;
            while (eventReader.hasNext()) {
                event = eventReader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        processStartElement(event.asStartElement());
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        processEndElement(event.asEndElement());
                        break;
                    case XMLStreamConstants.CHARACTERS:
                        processCharacters(event.asCharacters());
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns the reader's own map, not a copy.
        return this.userMap;
    }

    private void processStartElement(StartElement element) {
        QName qname = element.getName();
        if (RECORD.equals(qname)) {
            recordDepth++;
            Attribute attr = element.getAttributeByName(NAME);
            checkNameAttribute(attr);
        }
        // A value element counts at any element nesting, as long as exactly two records enclose
        // it.
        if (recordDepth == 2 && VALUE.equals(qname)) {
            Attribute attr = element.getAttributeByName(NAME);
            if (attr != null && isUsers && PASSHASH.equals(attr.getValue())) {
                isHash = true;
            }
        }
    }

    private void checkNameAttribute(Attribute attr) {
        if (attr != null) {
            String value = attr.getValue();
            // At depth 1 the users record sets isUsers but not userName. Only records one level
            // inside it name users.
            if (recordDepth == 2 && isUsers) {
                userName = value;
            }
            if (recordDepth == 1 && USERS.equals(value)) {
                isUsers = true;
            }
        }
    }

    private void processCharacters(Characters characters) {
        if (isHash) {
            String hash = characters.getData();
            // Only the first character event after a passHash start is kept. An empty passHash
            // element leaves isHash set, so the next text, even whitespace, is stored. A repeated
            // user name overwrites its earlier hash.
            userMap.put(userName, hash);
            isHash = false;
        }
    }

    private void processEndElement(EndElement element) {
        QName qname = element.getName();
        if (RECORD.equals(qname)) {
            // Leaving the users record clears isUsers before the depth drops, so depth-2 records
            // under later top-level records are ignored.
            if (recordDepth == 1 && isUsers) {
                isUsers = false;
            }
            recordDepth--;
        }
    }
}
