package org.jaltetix.store.xml;

import java.io.File;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jaltetix.context.ConteXtMLContentHandler;
import org.jaltetix.context.ConteXtMLElementHandler;
import org.jaltetix.io.LogWriter;
import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteConst;
import org.jaltetix.store.file.FieldNoteStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports the notes of a project and group to [baseDir/]FieldNote/<project>/<group>.xml as
 * ConteXtML, and imports them back from that file.
 */
public class FieldNoteHandler implements ConteXtMLElementHandler {

  public static final String ROOT = "FieldNotes";

  private String projectName;
  private String groupName;
  private File file;
  // the store that importFile fills
  private FieldNoteStore importStore;

  public FieldNoteHandler(String projectName, String groupName) {
    this.projectName = projectName;
    this.groupName = groupName;
    String baseDir = System.getProperty("baseDir");
    File dir = new File(baseDir == null ? "" : baseDir, NoteConst.NOTE_DIR);
    file = new File(new File(dir, projectName), groupName + NoteConst.NOTE_EXT_XML);
  }

  /**
   * Writes the notes under one root element, without indentation: white space between the
   * elements would be read back as text.
   */
  public void store(Enumeration notes) {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement(ROOT);
      doc.appendChild(root);
      while (notes != null && notes.hasMoreElements()) {
        root.appendChild(((FieldNote)notes.nextElement()).toXML(doc));
      }
      file.getParentFile().mkdirs();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
    }
    catch (Exception e) {
      LogWriter.write("FieldNoteHandler.store", file + " " + e.toString());
    }
  }

  /**
   * Reads the notes of the file into the store, then saves the store.
   */
  public void importFile(FieldNoteStore store) {
    importStore = store;
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(file, new ConteXtMLContentHandler(this, ROOT));
      store.store();
    }
    catch (Exception e) {
      LogWriter.write("FieldNoteHandler.importFile", file + " " + e.toString());
    }
  }

  public void handleElement(Element e) {
    if ("FieldNote".equals(e.getTagName())) {
      FieldNote note = new FieldNote();
      if (note.fromXML(e)) {
        note.setProjectName(projectName);
        note.setGroupName(groupName);
        importStore.store(note, false);
      }
    }
  }
}
