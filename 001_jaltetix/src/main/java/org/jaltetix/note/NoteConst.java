/*
 * Shared string constants for field notes; FieldNote takes its default project, group and id
 * prefix from here.
 */
package org.jaltetix.note;

/**
 * Constants used for the minimal field note application.
 *
 */
public class NoteConst {

  public static final String NOTE_DIR = "FieldNote";
  public static final String NOTE_CATALOG = "mcfeNoteStore";
  /**
   * FieldNote starts each note with this project and group name until setProjectName or
   * setGroupName replaces them.
   */
  public static final String DEFAULT_PROJECT = "FieldNote";
  public static final String DEFAULT_GROUP = "FieldNote";

  public static final String NOTE_CAT_EXT = ".note";
  public static final String NOTE_EXT_XML = ".xml";
  public static final String NOTE_EXT_OBJ = ".obj";
  public static final String INDEX_EXT = ".idx";
  public static final String TMP_EXT = ".bak";

  public static final String WEB_DIR = "web";
  public static final String IMAGE_DIR = "images";

  /**
   * FieldNote constructors fall back to this prefix when given a null or empty one, so getId
   * returns ids such as MCFE_123.
   */
  public static final String DEFAULT_PREFIX = "MCFE";
  public static final String[] NOTE_SYMBOLS = {
    "note",
    "building",
    "water",
    "tree",
    "animal",
    "pot",
    "tile/brick",
    "wiggle",
    "blue x",
    "black spot",
    "red spot",
    "green spot",
    "blue spot",
    "black cross",
    "red X",
  };
}
