/*
 * Reads and writes protein structures in the fixed-column PDB text layout, where each record's
 * meaning comes from its first six columns. readStructure reads the file once. It either fills a
 * chain collection, storing most records as text attributes and creating one Protein per SEQRES
 * chain, or, for a single Protein, builds or aligns its residues and secondary-structure states
 * and stores a residue-number offset as "PDBSeqNumOffset". getTertiary makes a second pass that
 * loads ATOM coordinates using that stored offset, and it first calls readStructure when the
 * protein is unknown or empty. printStructure writes a collection back in a fixed record order,
 * rebuilding SEQRES, HELIX/SHEET/TURN and ATOM lines from the model, while printLine numbers every
 * output line through static state. The instance fields coll and protein are shared by these
 * calls, and whether coll is null decides how readStructure handles each record.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.Coordinate;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.model.alignment.StructureAlignment;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Atom;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;
import minonia.model.protein.SecondaryStructure;
import minonia.model.protein.SecondaryStructureState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

public class PDBAdapter extends AbstractAdapter {

  /**
   * Prefix for the attribute keys under which record text is stored on a collection and looked up
   * again when printing, e.g. "PDB-" + "HEADER".
   */
  public static String PDBTAG = "PDB-";

  /** Records of PDB File format tags */
  public static String HEADER = "HEADER";
  public static String OBSLTE = "OBSLTE";
  public static String TITLE = "TITLE ";
  public static String CAVEAT = "CAVEAT";
  public static String COMPND = "COMPND";
  public static String SOURCE = "SOURCE";
  public static String KEYWDS = "KEYWDS";
  public static String EXPDTA = "EXPDTA";
  public static String AUTHOR = "AUTHOR";
  public static String REVDAT = "REVDAT";
  public static String SPRSDE = "SPRSDE";
  public static String JRNL = "JRNL  ";
  public static String REMARK = "REMARK";
  public static String DBREF = "DBREF ";
  public static String SEQADV = "SEQADV";
  public static String SEQRES = "SEQRES";
  public static String MODRES = "MODRES";
  public static String HET = "HET   ";
  public static String HETNAM = "HETNAM";
  public static String HETSYN = "HETSYN";
  public static String FTNOTE = "FTNOTE";
  public static String FORMUL = "FORMUL";
  public static String HELIX = "HELIX ";
  public static String SHEET = "SHEET ";
  public static String TURN = "TURN  ";
  public static String SSBOND = "SSBOND";
  public static String LINK = "LINK  ";
  public static String HYDBND = "HYDBND";
  public static String SLTBRG = "SLTBRG";
  public static String CISPEP = "CISPEP";
  public static String SITE = "SITE  ";
  public static String CRYST1 = "CRYST1";
  /**
   * Record tags are padded to six characters because readers compare the first six columns of each
   * line; ORIGX, SCALE and MTRIX have five characters and are matched with startsWith, so the
   * trailing digit stays in the stored key (e.g. "PDB-ORIGX1").
   */
  public static String ORIGX = "ORIGX";
  public static String SCALE = "SCALE";
  public static String MTRIX = "MTRIX";
  public static String TVECT = "TVECT ";
  public static String MODEL = "MODEL ";
  public static String ATOM = "ATOM  ";
  public static String SIGATM = "SIGATM";
  public static String ANISOU = "ANISOU";
  public static String SIGUIJ = "SIGUIJ";
  public static String TER = "TER   ";
  public static String HETATM = "HETATM";
  public static String ENDMDL = "ENDMDL";
  public static String CONECT = "CONECT";
  public static String MASTER = "MASTER";
  public static String END = "END   ";

  /***************** constant and variable declarations ****************/

  public boolean hasEndID = true;
  /**
   * Target chain when readStructure is given a single Protein, and the chain currently being
   * written during printStructure.
   */
  private Protein protein;
  /**
   * Collection being filled or printed; it is null while a single protein is read, and each record
   * branch uses that to choose between collection mode and protein mode.
   */
  private PDBChainCollection coll;
  /**
   * Static, so it is shared by every adapter: printStructure sets it to the collection ID and
   * printLine appends it after column 72 of each output line.
   */
  private static String ID = "ID";
  /**
   * Static output line counter, reset to 1 by printStructure and incremented once per printed
   * line.
   */
  private static int lineNumber = 0;

  /**
   * Record text is kept only while a collection is being filled and need_output is set; in protein
   * mode coll is null, so header-type records are read but discarded.
   */
  private void outputAttribute(String att, String attdata) throws MinoniaException {
    if (coll != null) {
      if (need_output) {
        coll.addAttribute(att, attdata);
      }
    }
  }
  

  /**
   * Constructor
   */
  public PDBAdapter() {
    super();
    // Tells the base adapter which model class and source name this adapter produces.
    dataClass = PDBChainCollection.class;
    sourceName = "PDB";
    protein = null;
    coll = null;
  }

  /***************** Reading and interpreting a PDB *****************/

  public ModelItem readStructure(String filename, ModelItem structure) throws MinoniaException {
    // The structure argument selects the mode: null creates a collection named from the HEADER ID,
    // a PDBChainCollection is filled in place, and any other item is cast to Protein so that only
    // that chain's residues, secondary states and offset are read.
    BufferedReader pdb_reader = null;
    try {
      // check syntax of filename
      File f = checkFileExists(filename, "pdb");

      int hpos = filename.lastIndexOf(File.separatorChar) + 1;
      int dotpos = filename.lastIndexOf(".");
      pdb_reader = new BufferedReader(new FileReader(f));
      // Look for HEADER
      String nextline = pdb_reader.readLine();
      // The structure ID comes from columns 63-66 of this HEADER line and is later used to find
      // where trailing ID text starts on other records.
      if (!nextline.startsWith(HEADER)) {
        throw new AdapterException("First row must be HEADER.");
      }
      String struct_id = nextline.substring(62, 66);
      boolean need_alignment_for_secondary = true;
      boolean need_create_residues = true;
      Vector chains = new Vector();
      // In the first two modes coll is non-null for the rest of the pass, so the chain-specific
      // branches below do nothing.
      if (structure == null) {
        coll = new PDBChainCollection(struct_id);
        structure = coll;
      } else if (structure instanceof PDBChainCollection) {
        coll = (PDBChainCollection) structure;
        // An existing collection keeps its ID unless nothing is known about it yet.
        if (coll.knowledgeStatus() == ModelItem.UNKNOWN) {
          coll.setID(struct_id);
        }
      } else {
        // A protein that already has residues keeps them, and SEQRES is later aligned against them
        // instead of creating new ones; secondary states are rebuilt only when none exist yet.
        protein = (Protein) structure;
        if (protein.size() > 0) {
          need_create_residues = false;
          need_alignment_for_secondary = (protein.getSecondary().size() == 0);
        }
        if (need_alignment_for_secondary) {
          protein.initializeSecondaryStructure("PDB");
        }
        // If the protein is not yet linked to a collection, a new collection is created and filled
        // by a recursive call before this pass continues.
        if (protein.PDB() == null) {
          coll = new PDBChainCollection();
          char ch = protein.Chain();
          // A blank chain letter is recovered from an ID ending in "_X"; for example "1abc_B"
          // gives 'B'.
          if (ch == ' ' && protein.getID().charAt(protein.getID().length() - 2) == '_') {
            ch = protein.getID().charAt(protein.getID().length() - 1);
          }
          protein.setPDB(coll, ch);
          // The recursive call runs in collection mode and sets coll itself; because setPDB was
          // done first, its SEQRES handling can reuse this protein as the chain object.
          readStructure(filename, coll);
        }
        // Clearing coll here switches the rest of this pass to protein mode, including after the
        // recursive call has set it.
        coll = null;
      }
      outputAttribute(PDBTAG + HEADER, nextline.substring(6, 66));
      // When columns 68 onward of HEADER are blank, later records are not searched for the
      // trailing ID; the flag is only ever cleared here and in getTertiary.
      if (nextline.substring(67).trim().equals("")) {
        hasEndID = false;
      }

      // Residue numbers map to zero-based residue indexes as index = number - offset_value, so the
      // default of 1 puts residue 1 at index 0.
      AminoAcid prev_acid = null;
      boolean offset = false;
      int offset_value = 1; ///Take 1 as default
      // Parse PDB File, looking for important sections
      String oneLineCode;
      SequenceItem item;
      nextline = pdb_reader.readLine();
      // Parsing stops at end of file or at the first blank line.
      while (nextline != null && nextline.trim().length() > 0) {
        // Padding lets short records such as "END" still yield a six-character tag without
        // substring failing.
        String tag = (nextline + "      ").substring(0, 6).toUpperCase();  // short records such as END
        if (tag.equals(OBSLTE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(TITLE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(CAVEAT)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(COMPND)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(SOURCE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(KEYWDS)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(EXPDTA)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(AUTHOR)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(SPRSDE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(JRNL)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(REVDAT)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(REMARK)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(DBREF)) {
          // In protein mode, a DBREF for this chain (column 13) sets the offset to the number in
          // columns 21-24 plus one; for example "   5" gives 6.
          outputAttribute(PDBTAG + tag, nextline.substring(6, 68));
          if (coll == null) {
            char chain = nextline.charAt(12);
            if (chain == protein.Chain()) { ///Add Offset to PDB Offset
              offset_value = (Integer.parseInt(nextline.substring(20, 24).trim())) + 1;
              offset = true;
            }
          }
        } else if (tag.equals(SEQADV)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(MODRES)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(SEQRES)) {
          // The SEQRES chain letter is in column 12.
          char ch = nextline.charAt(11);
          if (coll != null) {
            // Only the first row of each chain (serial number in columns 9-10) creates or finds
            // that chain's Protein, so chains are collected in the order they first appear.
            int row = Integer.parseInt(nextline.substring(8, 10).trim());
            if (row == 1) {
              Protein chprot = null;
              // Chain IDs are the collection ID plus "_" and the letter, e.g. "1ABC" and 'A' give
              // "1ABC_A"; a blank chain uses the bare ID.
              String chprot_id = coll.getID();
              if (ch != ' ') {
                chprot_id += "_" + ch;
              }
              // A chain already registered in the repository is reused rather than created.
              if (associated_repository != null) {
                chprot = (Protein) associated_repository.findByID(chprot_id);
              }

              if (chprot == null) {
                // The protein given to readStructure is reused when it belongs to this collection
                // and its chain matches, where a blank chain matches 'A'; otherwise a fresh
                // Protein is created and registered.
                if (this.protein == null || this.protein.PDB() != coll ||
                    !(
                    this.protein.Chain() == ch ||
                        (this.protein.Chain() == ' ' && ch == 'A')
                )) {
                  chprot = new Protein(coll, ch);
                  chprot.setFilePointer();
                } else {
                  chprot = this.protein;
                }
                if (associated_repository != null) {
                  associated_repository.addObject(chprot, chprot_id);
                }
              }
              // setPDB is called even for a repository hit so the chain points at this collection.
              chprot.setPDB(coll, ch);
              chains.add(chprot);
            }
          } else if (ch == protein.Chain()) {
            if (need_create_residues) {
              int res_count = 0;
              // Each row holds up to 13 three-letter names at columns 20-22, 24-26 and so on
              // (index 19 + 4k); a blank field ends a short last row early.
              while (res_count < 13) {
                oneLineCode = nextline.substring(19 + 4 * res_count, 22 + 4 * res_count);
                if (oneLineCode.trim().length() == 0) {
                  break;
                }
                // When a DBREF set the offset, it drops by one per residue but never below 1; for
                // example, 6 falls to 1 after five residues and stays there.
                if (offset && offset_value > 1) {
                  offset_value--;
                }
                AminoAcid newacid = new AminoAcid(oneLineCode);
                protein.addSequenceItem(newacid);
                res_count += 1;
              }
            } else { ///Align the SEQRES sequence with the existing residues
              // Existing residues are kept, so all consecutive SEQRES rows of this chain are
              // gathered into one one-letter string before aligning.
              String sequence = "";
              while (nextline.substring(0, 6).equalsIgnoreCase("SEQRES") &&
                  nextline.charAt(11) == protein.Chain()) {
                int res_count = 0;
                while (res_count < 13) {
                  oneLineCode = nextline.substring(19 + 4 * res_count, 22 + 4 * res_count);
                  if (oneLineCode.trim().length() == 0) {
                    break;
                  }
                  sequence += AminoAcid.getOneLetterCode(oneLineCode);
                  if (offset && offset_value > 1) {
                    offset_value--; ////Decrement Offset
                  }
                  res_count += 1;
                }
                // Reading ahead here leaves nextline holding the first line after this chain's
                // rows, which is why the outer loop continues without reading another line.
                nextline = pdb_reader.readLine();
              }
              oneLineCode = "";
              boolean matched = false;
              int start = 0;
              int i, j;
              // The existing residues slide along the SEQRES string, and the first start position
              // wins where every residue of known status matches by first ID letter; residues of
              // UNKNOWN status match anything. For example, SEQRES "MKVLA" against residues "VL"
              // fails at 0 and 1 and matches at start 2.
              for (i = 0; i <= sequence.length() - protein.size(); i++) {
                start = i;
                matched = true;
                for (j = 0; j < protein.size(); j++) {
                  item = (SequenceItem) protein.getSequenceItemAt(j);
                  if (item.knowledgeStatus() != ModelItem.UNKNOWN) {
                    if (item.getID().charAt(0) != (sequence.charAt(i + j))) {
                      matched = false;
                      break;
                    }
                  }
                }
                if (matched) {
                  break;
                }
              }
              // A protein longer than the SEQRES string skips the loop entirely and also ends
              // here.
              if (!matched) {
                throw new AdapterException("PDB Sequence for " +
                    protein.getID() + " incompatible with alignment sequence");
              }
              // SEQRES residues before the match are prepended; in the example, M and K are added,
              // giving four residues.
              if (start > 0) {
                Vector new1code = new Vector();
                for (i = 0; i < start; i++) {
                  new1code.add(new AminoAcid(sequence.substring(i, i + 1)));
                }
                protein.addAtStart(new1code);
              }
              // After prepending, size equals start plus the old length, so appending begins right
              // after the matched stretch; in the example, A is added.
              for (i = protein.size(); i < sequence.length(); i++) {
                AminoAcid newacid = new AminoAcid(sequence.substring(i, i + 1));
                protein.addSequenceItem(newacid);
              }
              // the next line has already been read
              continue;
            }
          }
        } else if (tag.equals(HET)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(HETNAM)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(HETSYN)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(FTNOTE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(FORMUL)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(HELIX)) {
          // HELIX is used only in protein mode and only for this chain (column 20); the start
          // residue number is in columns 22-25 and the end in columns 34-37.
          if (coll == null) {
            char ch = nextline.charAt(19);
            if (ch == protein.Chain()) {
              // id, initial, termination, class, and comment information
              String struct_data = nextline.substring(6, 14);
              int start_res = Integer.parseInt(nextline.substring(21, 25).trim());
              int end_res = Integer.parseInt(nextline.substring(33, 37).trim());
              // Without existing states a new "H" state is built; otherwise the existing residues
              // are only tagged with the state letter.
              if (need_alignment_for_secondary) {
                SecondaryStructureState state =
                    new SecondaryStructureState("H", protein);
                // DATA runs from column 39 up to where the structure ID begins, when the header
                // had one, and never past index 76.
                int eol = nextline.length();
                if (hasEndID) {
                  eol = nextline.indexOf(struct_id);
                }
                eol = Math.min(76, eol);
                if (need_output) {
                  state.addAttribute("DATA", nextline.substring(38, eol));
                }
                // SEQNUM keeps columns 7-14 verbatim so printStructure can write them back.
                state.addAttribute("SEQNUM", struct_data);
                // The range is inclusive; with offset 1, a helix numbered 10 to 14 covers indexes
                // 9 to 13.
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  state.addSequenceItem(protein.getSequenceItemAt(i), "PDB");
                }
                protein.addState(state);
              } else {
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  item = (SequenceItem) protein.getSequenceItemAt(i);
                  item.addAttribute("Secondary Structure State", "H", "PDB");
                }
              }
            }
          }
        } else if (tag.equals(SHEET)) {
          if (coll == null) {
            // SHEET reads its chain from column 22, the start number from columns 23-26 and the
            // end from columns 34-37, and stores DATA from columns 39-70.
            char ch = nextline.charAt(21);
            if (ch == protein.Chain()) {
              // id, initial, termination, class, and comment information
              String struct_data = nextline.substring(6, 16);
              int start_res = Integer.parseInt(nextline.substring(22, 26).trim());
              int end_res = Integer.parseInt(nextline.substring(33, 37).trim());
              if (need_alignment_for_secondary) {

                SecondaryStructureState state =
                    new SecondaryStructureState("S", protein);
                if (need_output) {
                  state.addAttribute("DATA", nextline.substring(38, 70));
                }
                state.addAttribute("SEQNUM", struct_data);
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  state.addSequenceItem(protein.getSequenceItemAt(i), "PDB");
                }
                protein.addState(state);
              } else {
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  item = (SequenceItem) protein.getSequenceItemAt(i);
                  item.addAttribute("Secondary Structure State", "S", "PDB");
                }
              }
            }
          }
        } else if (tag.equals(TURN)) {
          if (coll == null) {
            // TURN reads its chain from column 20, the start number from columns 21-24 and the end
            // from columns 33-35, and stores DATA from column 37 on.
            char ch = nextline.charAt(19);
            if (ch == protein.Chain()) {
              // id, initial, termination, class, and comment information
              String struct_data = nextline.substring(6, 14);
              int start_res = Integer.parseInt(nextline.substring(20, 24).trim());
              int end_res = Integer.parseInt(nextline.substring(32, 35).trim());
              if (need_alignment_for_secondary) {
                SecondaryStructureState state =
                    new SecondaryStructureState("L", protein);
                if (need_output) {
                  state.addAttribute("DATA", nextline.substring(36, 70));
                }
                state.addAttribute("SEQNUM", struct_data);
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  AminoAcid acid =
                      (AminoAcid) protein.getSequenceItemAt(i);
                  // Residues that already belong to a state are left out; leading ones are
                  // skipped, but once the turn has any residue the next assigned residue ends it,
                  // so a turn never spans across another state.
                  if (acid.state == null) {
                    state.addSequenceItem(acid, "PDB");
                  } else {
                    if (state.size() != 0) {
                      break; /// self-intersecting turns
                    }
                  }
                }
                // The state is added even if every residue in its range was already assigned and
                // it stayed empty.
                protein.addState(state);
              } else {
                for (int i = start_res - offset_value; i <= end_res - offset_value; i++) {
                  item = (SequenceItem) protein.getSequenceItemAt(i);
                  item.addAttribute("Secondary Structure State", "L", "PDB");
                }
              }
            }
          }
        } else if (tag.equals(SSBOND)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 72));
        } else if (tag.equals(LINK)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 72));
        } else if (tag.equals(HYDBND)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 72));
        } else if (tag.equals(SLTBRG)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 72));
        } else if (tag.equals(CISPEP)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 59));
        } else if (tag.equals(SITE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 61));
        } else if (tag.equals(CRYST1)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(TVECT)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.startsWith(ORIGX)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 55));
        } else if (tag.startsWith(SCALE)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 55));
        } else if (tag.startsWith(MTRIX)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 60));
        } else if (tag.equals(MODEL)) {
          /// Ignore this tag
        } else if (tag.equals(TER)) {
          // Ignore this tag
        } else if (tag.equals(ENDMDL)) {
          // Ignore this tag
        } else if (tag.equals(ATOM)) {
          // ATOM records are checked only in protein mode and only for this chain (column 22).
          if (coll == null) {
            char ch = nextline.charAt(21);
            if (ch == protein.Chain()) {
              int nextid;
              try {
                // The residue number is in columns 23-26.
                nextid = Integer.parseInt(nextline.substring(22, 26).trim());
                // A residue numbered 0 switches to zero-based indexing for the rest of the pass,
                // and that value is what gets stored as the offset.
                if (nextid == 0) {
                  offset_value = 0;
                }
                item = (SequenceItem) protein.getSequenceItemAt(nextid - offset_value);
                // Comparing with the previous residue makes each residue checked once, not once
                // per atom.
                if (prev_acid != item) {
                  AminoAcid acid = (AminoAcid) item;
                  acid.addAttribute("iCode", String.valueOf(nextline.charAt(26)));
                  String ID = nextline.substring(17, 20);
                  String oneID = AminoAcid.getOneLetterCode(ID);
                  // The residue name in columns 18-20 is compared with the SEQRES residue; on a
                  // mismatch a warning is printed and the ATOM name replaces the residue ID.
                  if (!AminoAcid.matchIDs(acid.getID(), oneID)) {
                    System.out.println("inconsistent amino acid for " + struct_id + ": " +
                        protein.Chain() + nextid + " is " + AminoAcid.getThreeLetterCode(acid.getID()) +
                        " in SEQRES, " + AminoAcid.getThreeLetterCode(oneID) + " in ATOM");
                    acid.setID(oneID);
                  }
                  prev_acid = acid;
                }
              } catch (ArrayIndexOutOfBoundsException e) {
                throw new ModelException(e.getMessage() + " in line " + nextline);
              }
            }
          }
        } else if (tag.equals(SIGATM)) {
        } else if (tag.equals(ANISOU)) {
        } else if (tag.equals(SIGUIJ)) {
        } else if (tag.equals(HETATM)) {
          // HETATM text runs from column 7 up to the trailing ID, or at most up to index 80.
          int eol = nextline.length();
          if (hasEndID) {
            eol = nextline.indexOf(struct_id);
          }
          eol = Math.min(80, eol);
          outputAttribute(PDBTAG + tag, nextline.substring(6, eol));
        } else if (tag.equals(CONECT)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 61));
        } else if (tag.equals(MASTER)) {
          outputAttribute(PDBTAG + tag, nextline.substring(6, 70));
        } else if (tag.equals(END)) {
        } else {
          // Unknown tags only produce a warning, and parsing goes on.
          System.err.println("WARNING: Unknown tag " + tag);
        }
        nextline = pdb_reader.readLine();
      }


      // The collection receives its chains in order of first SEQRES row, and each chain gets a
      // "PDB" source with flag false.
      if (coll != null) {
        Protein[] prot = new Protein[chains.size()];
        for (int i = 0; i < chains.size(); i++) {
          prot[i] = (Protein) chains.elementAt(i);
          prot[i].addSource("PDB", filename, this, false);
        }
        coll.setChains(prot);
      } else {
        // The final offset is stored so that getTertiary and printAtoms can map residue numbers to
        // indexes the same way.
        protein.addAttribute("PDBSeqNumOffset", offset_value);
      }

      // The returned item is marked known and gets a "PDB" source with flag true.
      structure.setKnown();
      structure.addSource("PDB", filename, this, true);
      return structure;

    } catch (IOException e) {
      // The reader is closed in every case, including when an exception is thrown.
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(pdb_reader); }
  }


  /**
   * Second pass that loads atom coordinates for one chain. readStructure must have run first to
   * build the residues and store "PDBSeqNumOffset", which is read below.
   */
  public void getTertiary(String filename, Protein prot) throws MinoniaException {
    if (prot.knowledgeStatus() != ModelItem.KNOWN || prot.size() == 0) {
      readStructure(filename, prot);
    }
    BufferedReader pdb_reader = null;
    try {
      File f = checkFileExists(filename, "pdb");
      int hpos = filename.lastIndexOf(File.separatorChar) + 1;
      int dotpos = filename.lastIndexOf(".");
      pdb_reader = new BufferedReader(new FileReader(f));
      String nextline = pdb_reader.readLine();
      if (!nextline.startsWith(HEADER)) {
        throw new AdapterException("First row must be HEADER.");
      }
      String struct_id = nextline.substring(62, 66);
      if (nextline.substring(67).trim().equals("")) {
        hasEndID = false;
      }
      nextline = pdb_reader.readLine();

      AminoAcid prev_acid = null;
      Atom prev_atom = null;
      // Residue numbers from ATOM lines are turned into indexes with this offset, the same way as
      // in readStructure.
      int offset_value = prot.getSingleNumberAttribute("PDBSeqNumOffset").intValue();
      // Unlike readStructure, this loop reads to end of file, so blank lines are treated as
      // unknown tags.
      while (nextline != null) {
        String tag = (nextline + "      ").substring(0, 6).toUpperCase();  // short records such as END
        if (tag.equals(OBSLTE)) {
        } else if (tag.equals(TITLE)) {
        } else if (tag.equals(CAVEAT)) {
        } else if (tag.equals(COMPND)) {
        } else if (tag.equals(SOURCE)) {
        } else if (tag.equals(KEYWDS)) {
        } else if (tag.equals(EXPDTA)) {
        } else if (tag.equals(AUTHOR)) {
        } else if (tag.equals(SPRSDE)) {
        } else if (tag.equals(JRNL)) {
        } else if (tag.equals(REVDAT)) {
        } else if (tag.equals(REMARK)) {
        } else if (tag.equals(DBREF)) {
        } else if (tag.equals(SEQADV)) {
        } else if (tag.equals(MODRES)) {
        } else if (tag.equals(SEQRES)) {
        } else if (tag.equals(HET)) {
        } else if (tag.equals(HETNAM)) {
        } else if (tag.equals(HETSYN)) {
        } else if (tag.equals(FTNOTE)) {
        } else if (tag.equals(FORMUL)) {
        } else if (tag.equals(HELIX)) {
        } else if (tag.equals(SHEET)) {
        } else if (tag.equals(TURN)) {
        } else if (tag.equals(SSBOND)) {
        } else if (tag.equals(LINK)) {
        } else if (tag.equals(HYDBND)) {
        } else if (tag.equals(SLTBRG)) {
        } else if (tag.equals(CISPEP)) {
        } else if (tag.equals(SITE)) {
        } else if (tag.equals(CRYST1)) {
        } else if (tag.equals(TVECT)) {
        } else if (tag.startsWith(ORIGX)) {
        } else if (tag.startsWith(SCALE)) {
        } else if (tag.startsWith(MTRIX)) {
        } else if (tag.equals(MODEL)) {
          /// Ignore this tag
        } else if (tag.equals(TER)) {
          // Ignore this tag
        } else if (tag.equals(ENDMDL)) {
          // Ignore this tag
        } else if (tag.equals(ATOM)) {
          // Only ATOM lines of this chain (column 22) are used; the residue index is the number in
          // columns 23-26 minus the offset.
          char ch = nextline.charAt(21);
          if (ch == prot.Chain()) {
            try {
              int nextid = Integer.parseInt(nextline.substring(22, 26).trim());
              AminoAcid acid = (AminoAcid) prot.getSequenceItemAt(nextid - offset_value);
              if (prev_acid != acid) {
                prev_acid = acid;
              }
              // Coordinates are read from the fixed columns 31-38, 39-46 and 47-54 and tagged with
              // source "PDB".
              Coordinate loc = new Coordinate(
                  Double.parseDouble(nextline.substring(30, 38)),
                  Double.parseDouble(nextline.substring(38, 46)),
                  Double.parseDouble(nextline.substring(46, 54)),
                  "PDB");
              // The atom is looked up by its name in columns 13-16 with spaces trimmed; it is kept
              // in prev_atom so that the next SIGATM/ANISOU/SIGUIJ lines attach to it.
              prev_atom = acid.getAtom(nextline.substring(12, 16).trim());
              prev_atom.setLocation(loc); // Provides atom location in PDB
              prev_atom.addAttribute("serial",
                  Double.parseDouble(nextline.substring(6, 11).trim()), "PDB");
              prev_atom.addAttribute("altLoc",
                  String.valueOf(nextline.charAt(16)));
              prev_atom.addAttribute("Occupancy", nextline.substring(54, 60));
              prev_atom.addAttribute("tempFactor",
                  nextline.substring(60, 66), "PDB");
              // Columns 73-80 are read as segment, element and charge when the structure ID is not
              // found on the line or starts before index 72.
              if (hasEndID && nextline.indexOf(struct_id) < 72) {
                prev_atom.addAttribute("segID", nextline.substring(72, 76));
                prev_atom.addAttribute("element", nextline.substring(76, 78));
                prev_atom.addAttribute("charge", nextline.substring(78, 80));
              }
            } catch (ArrayIndexOutOfBoundsException e) {
              throw new ModelException(e.getMessage() + " in line " + nextline);
            }
          }
        } else if (tag.equals(SIGATM) || tag.equals(ANISOU) || tag.equals(SIGUIJ)) {
          // These records are attached to the atom of the most recent ATOM line, and only when
          // their chain matches.
          int eol = nextline.length();
          if (hasEndID) {
            eol = nextline.indexOf(struct_id);
          }
          eol = Math.min(80, eol);
          if (need_output && nextline.charAt(21) == prot.Chain()) {  // of an atom of this chain
            prev_atom.addAttribute(tag, nextline.substring(6, eol));
          }
        } else if (tag.equals(HETATM)) {
        } else if (tag.equals(CONECT)) {
        } else if (tag.equals(MASTER)) {
        } else if (tag.equals(END)) {
        } else {
          System.err.println("WARNING: Unknown tag " + tag);
        }
        nextline = pdb_reader.readLine();
      }
    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(pdb_reader); }
  }

  /***************** Printing a PDB *****************/

  public void printStructure(ModelItem structure, String filename) throws MinoniaException {
    // Only a PDBChainCollection can be written; the record order follows the usual PDB layout:
    // title records, SEQRES, heterogen records, secondary structure, connectivity and crystal
    // records, atoms, then the tail records and END.
    if (structure == null) {
      throw new AdapterException("Illegal Arguement: PDB instance was null.");
    }
    if (!(structure instanceof PDBChainCollection)) {
      throw new AdapterException("Illegal Arguement: ProfAdapter expects PDBChainCollection not " + structure.getClass().getName());
    }
    try {
      coll = (PDBChainCollection) structure;

      // printLine reads the static ID and lineNumber, so both must be set before the first line is
      // printed.
      lineNumber = 1;
      PrintStream pdbAdapter_err = new PrintStream(new FileOutputStream(filename));
      ID = coll.getID();
      printLines(pdbAdapter_err, HEADER, coll.getAttributeAsText(PDBTAG + HEADER));
      printLines(pdbAdapter_err, OBSLTE, coll.getAttributeAsText(PDBTAG + OBSLTE));
      printLines(pdbAdapter_err, TITLE, coll.getAttributeAsText(PDBTAG + TITLE));
      printLines(pdbAdapter_err, CAVEAT, coll.getAttributeAsText(PDBTAG + CAVEAT));
      printLines(pdbAdapter_err, COMPND, coll.getAttributeAsText(PDBTAG + COMPND));
      printLines(pdbAdapter_err, SOURCE, coll.getAttributeAsText(PDBTAG + SOURCE));
      printLines(pdbAdapter_err, KEYWDS, coll.getAttributeAsText(PDBTAG + KEYWDS));
      printLines(pdbAdapter_err, EXPDTA, coll.getAttributeAsText(PDBTAG + EXPDTA));
      printLines(pdbAdapter_err, AUTHOR, coll.getAttributeAsText(PDBTAG + AUTHOR));
      printLines(pdbAdapter_err, SPRSDE, coll.getAttributeAsText(PDBTAG + SPRSDE));
      printLines(pdbAdapter_err, JRNL, coll.getAttributeAsText(PDBTAG + JRNL));
      printLines(pdbAdapter_err, REVDAT, coll.getAttributeAsText(PDBTAG + REVDAT));
      printLines(pdbAdapter_err, REMARK, coll.getAttributeAsText(PDBTAG + REMARK));
      printLines(pdbAdapter_err, DBREF, coll.getAttributeAsText(PDBTAG + DBREF));
      printLines(pdbAdapter_err, SEQADV, coll.getAttributeAsText(PDBTAG + SEQADV));
      printLines(pdbAdapter_err, MODRES, coll.getAttributeAsText(PDBTAG + MODRES));

      String nextline = null;
      Iterator i;
      i = coll.iterator();
      while (i.hasNext()) {
        protein = (Protein) i.next();
        // Each chain's SEQRES row counter restarts at 1.
        int num_chain = 1;
        for (int j = 0; j < protein.size(); j++) {
          AminoAcid acid = (AminoAcid) protein.getSequenceItemAt(j);
          // A new row starts every 13 residues, and the previous row is printed at that point; for
          // example, 30 residues give rows of 13, 13 and 4, the last printed after the loop.
          if (j % 13 == 0) {
            if (j != 0) {
              printLine(pdbAdapter_err, SEQRES, nextline);
            }
            nextline = padstringFront(String.valueOf(num_chain++), 4) + " " + protein.Chain() +
                padstringFront(String.valueOf(protein.size()), 5) + " ";
          }
          nextline += padstringFront(AminoAcid.getThreeLetterCode(acid.getID()), 4);
        }
        // The prefix built above is the row number padded to 4, a space, the chain letter and the
        // residue count padded to 5.
        printLine(pdbAdapter_err, SEQRES, nextline);
      }

      printLines(pdbAdapter_err, HET, coll.getAttributeAsText(PDBTAG + HET));
      printLines(pdbAdapter_err, HETNAM, coll.getAttributeAsText(PDBTAG + HETNAM));
      printLines(pdbAdapter_err, HETSYN, coll.getAttributeAsText(PDBTAG + HETSYN));
      printLines(pdbAdapter_err, FTNOTE, coll.getAttributeAsText(PDBTAG + FTNOTE));
      printLines(pdbAdapter_err, FORMUL, coll.getAttributeAsText(PDBTAG + FORMUL));

      i = coll.iterator();
      while (i.hasNext()) {
        protein = (Protein) i.next();
        SecondaryStructure struct = protein.getSecondary();
        for (int j = 0; j < struct.size(); j++) {
          SecondaryStructureState state = (SecondaryStructureState) struct.getSequenceItemAt(j);

          // Helix residue numbers are padded to width 5, while sheet and turn numbers use width 4.
          int padsize = 4;
          if (state.getID().equals("H")) {
            padsize = 5;
          }
          // "H" maps to HELIX and "S" to SHEET; any other state ID is written as TURN.
          String pdbtag = HELIX;
          if (state.getID().equals("H")) {
            pdbtag = HELIX;
          } else if (state.getID().equals("S")) {
            pdbtag = SHEET;
          } else {
            pdbtag = TURN;
          }
          // The first and last residues of the state give its range; their numbers are printed as
          // sequence_number + 1, followed by the insertion code read from ATOM lines.
          SequenceItem item = state.getSequenceItemAt(0);
          String res1 = padstringFront(AminoAcid.getThreeLetterCode(item.getID()), 4) + " " +
              protein.Chain() + padstringFront(String.valueOf(item.sequence_number + 1), padsize) +
              item.getSingleTextAttribute("iCode");
          item = state.getSequenceItemAt(state.size() - 1);
          String res2 = padstringFront(AminoAcid.getThreeLetterCode(item.getID()), 4) + " " +
              protein.Chain() + padstringFront(String.valueOf(item.sequence_number + 1), padsize) +
              item.getSingleTextAttribute("iCode");
          // The SEQNUM and DATA texts stored by readStructure are written back around the two
          // residue fields.
          String line = padstringFront(state.getTextAttribute("SEQNUM"), 8) + res1 + res2 +
              padstringFront(state.getTextAttribute("DATA"), 0);
          printLine(pdbAdapter_err, pdbtag, line);
        }
      }

      printLines(pdbAdapter_err, SSBOND, coll.getAttributeAsText(PDBTAG + SSBOND));
      printLines(pdbAdapter_err, LINK, coll.getAttributeAsText(PDBTAG + LINK));
      printLines(pdbAdapter_err, HYDBND, coll.getAttributeAsText(PDBTAG + HYDBND));
      printLines(pdbAdapter_err, SLTBRG, coll.getAttributeAsText(PDBTAG + SLTBRG));
      printLines(pdbAdapter_err, CISPEP, coll.getAttributeAsText(PDBTAG + CISPEP));
      printLines(pdbAdapter_err, SITE, coll.getAttributeAsText(PDBTAG + SITE));
      printLines(pdbAdapter_err, CRYST1, coll.getAttributeAsText(PDBTAG + CRYST1));
      // Suffixes 1 to 3 match the keys that readStructure stored, because the tag kept its digit.
      printLines(pdbAdapter_err, ORIGX + "1", coll.getAttributeAsText(PDBTAG + ORIGX + "1"));
      printLines(pdbAdapter_err, ORIGX + "2", coll.getAttributeAsText(PDBTAG + ORIGX + "2"));
      printLines(pdbAdapter_err, ORIGX + "3", coll.getAttributeAsText(PDBTAG + ORIGX + "3"));
      printLines(pdbAdapter_err, SCALE + "1", coll.getAttributeAsText(PDBTAG + SCALE + "1"));
      printLines(pdbAdapter_err, SCALE + "2", coll.getAttributeAsText(PDBTAG + SCALE + "2"));
      printLines(pdbAdapter_err, SCALE + "3", coll.getAttributeAsText(PDBTAG + SCALE + "3"));
      printLines(pdbAdapter_err, MTRIX + "1", coll.getAttributeAsText(PDBTAG + MTRIX + "1"));
      printLines(pdbAdapter_err, MTRIX + "2", coll.getAttributeAsText(PDBTAG + MTRIX + "2"));
      printLines(pdbAdapter_err, MTRIX + "3", coll.getAttributeAsText(PDBTAG + MTRIX + "3"));

      // Each chain's ATOM lines come from the stored "PDB" coordinates, and each chain ends with a
      // TER record.
      for (i = coll.iterator(); i.hasNext(); ) {
        Sequence seq = (Sequence) i.next();
        printAtomsFromMemory(pdbAdapter_err, seq, "PDB");
      }

      printLines(pdbAdapter_err, HETATM, coll.getAttributeAsText(PDBTAG + HETATM));
      printLines(pdbAdapter_err, CONECT, coll.getAttributeAsText(PDBTAG + CONECT));
      printLines(pdbAdapter_err, MASTER, coll.getAttributeAsText(PDBTAG + MASTER));
      // END is written with an empty value, so it still gets the ID and line number.
      printLine(pdbAdapter_err, END, null);
    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    }
  }

  /**
   * Prints a list of PDB records in the proper format
   *
   * @param p      The PrintStream object to write to in standard PDB format
   * @param tag    The data standard PDB ID
   * @param values The data values to be written
   */
  private static void printLines(PrintStream p, String tag, String[] values) {

    // A null or empty list prints nothing.
    if (values == null) {
      return;
    }
    if (values.length > 0) {
      for (int i = 0; i < values.length; ++i) {
        printLine(p, tag, values[i]);
      }
    }
  }

  /**
   * Prints a record in the proper format
   *
   * @param p     The PrintStream object to write to in standard PDB format
   * @param tag   The data standard PDB ID
   * @param value The data value to be written
   */
  private static void printLine(PrintStream p, String tag, String value) {
    // A null value prints the tag alone.
    if (value == null) {
      value = "";
    }
    // Tag and value are padded to column 72, then the ID, a space and the line number.
    String line = padstringEnd(tag + value, 72);
    line += ID + " ";
    // The line number is right-aligned to width 3, e.g. 7 becomes "  7" and 42 becomes " 42";
    // numbers from 100 up are not padded.
    if (lineNumber < 10) {
      line += "  ";
    } else if (lineNumber < 100) {
      line += " ";
    }
    line += lineNumber++;
    p.println(line);
  }

  /**
   * Prints the ATOM records of every residue of the sequence from the stored coordinates,
   * followed by a TER record when the source is "PDB".
   */
  public static void printAtomsFromMemory(PrintStream p, Sequence coll, Object sourceORalign) throws MinoniaException {

    Atom atom;
    Coordinate loc;
    Double xx;
    String source;
    StructureAlignment align = null;
    // With an alignment, coordinates are looked up per alignment and other attributes use its
    // first source; otherwise the given string is the source for both.
    if (sourceORalign instanceof StructureAlignment) {
      align = (StructureAlignment) sourceORalign;
      String[] sources = align.getSources();
      source = sources[0];
    } else {
      source = (String) sourceORalign;
    }
    // The last serial printed is kept so that TER can be given the next serial number.
    int serial = 0;
    String last_line = null;
    // The chain letter comes from the primary protein of the sequence.
    char cha = ((Protein) coll.getPrimary()).Chain();
    for (int i = 0; i < coll.size(); i++) {
      AminoAcid acid = (AminoAcid) coll.getSequenceItemAt(i);
      // The residue fields (name, chain, number as sequence_number + 1, and insertion code) are
      // built once per residue and reused for the TER line.
      last_line = AminoAcid.getThreeLetterCode(acid.getID()) +
          padstringFront(String.valueOf(cha), 2) +
          padstringFront(String.valueOf(acid.sequence_number + 1), 4) +
          padstringFront(acid.getAttributeAsText("iCode"), 2) + "  ";
      for (int j = 0; j < acid.atoms.size(); j++) {
        atom = (Atom) acid.atoms.elementAt(j);
        if (align == null) {
          loc = atom.getLocation(source);
        } else {
          loc = atom.getLocation(align);
        }
        // Atoms without a location for this source or alignment are not written.
        if (loc != null) {
          xx = atom.getSingleNumberAttribute("serial");
          // An atom without a stored "serial" attribute is written with serial 1000.
          serial = 1000;
          if (xx != null) {
            serial = xx.intValue();
          }
          String line =
              padstringFront(String.valueOf(serial), 5) + "  " + padstringEnd(atom.getID(), 3) +
                  padstringEnd(atom.getAttributeAsText("altLoc", source), 1) + last_line +
                  padstringFront(formatDouble(loc.getX()), 8) +
                  padstringFront(formatDouble(loc.getY()), 8) +
                  padstringFront(formatDouble(loc.getZ()), 8) +
                  padstringFront(atom.getAttributeAsText("Occupancy", source), 6) +
                  padstringFront(atom.getAttributeAsText("tempFactor", source), 6);
          // Segment, element and charge are appended only when a segment ID exists for this
          // source.
          if (atom.getAttribute("segID", source) != null) {
            line += padstringFront(atom.getAttributeAsText("segID", source), 4) +
                padstringFront(atom.getAttributeAsText("element", source), 2) +
                padstringFront(atom.getAttributeAsText("charge", source), 2);
          }
          printLine(p, ATOM, line);
          printLines(p, SIGATM, atom.getAttributeAsText(SIGATM, source));
          printLines(p, ANISOU, atom.getAttributeAsText(ANISOU, source));
          printLines(p, SIGUIJ, atom.getAttributeAsText(SIGUIJ, source));
        }
      }
    }
    // TER uses the last serial plus one and the residue fields of the last residue, and is written
    // only for source "PDB".
    if (source.equals("PDB")) {
      printLine(p, TER, padstringFront(String.valueOf(serial + 1), 5) + "      " + last_line);
    }
  }

  /**
   * True for ATOM or HETATM records whose chain letter in column 22 equals the given chain.
   */
  private boolean isAtomLineInChain(String atomLine, char chain) {
    String atomstr = atomLine.substring(0, 6).toUpperCase();
    if (atomstr.equals(ATOM) || atomstr.equals(HETATM)) {
      if (atomLine.charAt(21) == chain) {
        return true;
      }
    }
    return false;
  }

  public void printAtoms(PrintStream p, String filename, Sequence coll) throws MinoniaException {
    // Without a file, atoms are written from the model; with one, the chain's raw atom lines are
    // copied unchanged.
    if (filename == null) {
      printAtomsFromMemory(p, coll, "PDB");
    } else {
      try {
        char ch = ((Protein) coll.getPrimary()).Chain();
        File f = checkFileExists(filename, "pdb");
        BufferedReader pdb_reader = new BufferedReader(new FileReader(f));
        String next_atom = pdb_reader.readLine();
        // The lines before the chain's first atom line are skipped; if the chain has no atom
        // lines, nothing is written.
        while (next_atom != null && !isAtomLineInChain(next_atom, ch)) {
          next_atom = pdb_reader.readLine();
        }
        if (next_atom == null) {
          return;
        }
        // Residue numbers in the file are matched as sequence number plus the offset stored by
        // readStructure.
        int offset = coll.getPrimary().getSingleNumberAttribute("PDBSeqNumOffset").intValue();
        // copy the file's atom lines of each residue in the sequence
        for (Iterator i1 = coll.iterator(); i1.hasNext(); ) {
          // For each residue, the lines whose number equals site_num are copied and lower numbers
          // are skipped. The first higher-numbered line is kept for the next residue, which
          // assumes the file lists residues in ascending order. For example, with offset 1,
          // residue 4 copies the lines numbered 5.
          int next_site = -99;
          int site_num = ((SequenceItem) i1.next()).getSequenceNumber() + offset;
          while ((next_site = Integer.parseInt(next_atom.substring(22, 26).trim())) <= site_num) {
            if (next_site == site_num) {
              p.println(next_atom);
            }
            next_atom = pdb_reader.readLine();
            // Copying ends at end of file or at the first line that is not an atom line of this
            // chain, even if residues remain.
            if (next_atom == null || !isAtomLineInChain(next_atom, ch)) {
              return;
            }
          }
        }
      } catch (IOException e) {
        throw new AdapterException("File IO Error: " + e.getMessage());
      }
    }
  }

}
