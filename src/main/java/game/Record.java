/*
 * Keeps five settings ints and a six-entry hiscore table in memory, and stores them all as one
 * record of the record store. The constructor reads that record and saveInfo rewrites it; saveInt
 * changes only memory until saveInfo runs. Reading and writing use the same order: five ints, then
 * a name and a score per entry. Any change to the layout must touch both sides.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The saved data: levels done per pilot, music, tutorial and the hiscores, in one record.

public class Record {
	public static final int NOFHISCORES = 6;
	static private final int NOFINTS = 5;
	static private final String STORE_NAME = "game_2";

	/** 0..2 highest unlocked level per pilot, 3 music (0 on, 1 off), 4 tutorial done (7734) */
	public int[] iRec = new int[NOFINTS];
	/** Hiscores, lowest first */
	String[] sHiscorePseudo = new String[NOFHISCORES];
	int[] iHiscoreScore = new int[NOFHISCORES];

	public Record() {
		int i;
		// starting table
		for (i=0;i<NOFHISCORES;i++) {
			sHiscorePseudo[i] = "SFR";
			iHiscoreScore[i] = (i+1)*500;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (i=0;i<NOFINTS;i++) iRec[i] = in.readInt();
				for (i=0;i<NOFHISCORES;i++) {
					sHiscorePseudo[i] = in.readUTF();
					iHiscoreScore[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Record Exception: " + e);
		}
	}

	public int loadInt(int i) {
		return iRec[i];
	}

	public void saveInt(int i, int iValue) {
		iRec[i] = iValue;
	}

	/*** Writes all of it ***/
	public void saveInfo() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			int i;
			for (i=0;i<NOFINTS;i++) out.writeInt(iRec[i]);
			for (i=0;i<NOFHISCORES;i++) {
				out.writeUTF(sHiscorePseudo[i]);
				out.writeInt(iHiscoreScore[i]);
			}
			byte[] b = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// The first record added to a new store gets id 1, the id the constructor reads.
			if (rs.getNumRecords() > 0) rs.setRecord(1, b, 0, b.length);
			else rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Record Exception: " + e);
		}
	}

	public String getHiscorePseudo(int i) {
		return sHiscorePseudo[i];
	}

	public int getHiscoreScore(int i) {
		return iHiscoreScore[i];
	}

	public boolean entersHiscore(int iScore) {
		// A score equal to the lowest does not enter.
		return iScore > iHiscoreScore[0];
	}

	/*** Puts the score in its place, the lowest is dropped ***/
	public void addHiscore(int iScore, String sName) {
		int i = 0;
		// Lower entries shift down one place until the next one is not below the score. For
		// example, adding 1600 to 500..3000 gives 1000, 1500, 1600, 2000, 2500, 3000.
		while (i < NOFHISCORES-1 && iHiscoreScore[i+1] < iScore) {
			iHiscoreScore[i] = iHiscoreScore[i+1];
			sHiscorePseudo[i] = sHiscorePseudo[i+1];
			i++;
		}
		iHiscoreScore[i] = iScore;
		sHiscorePseudo[i] = sName;
	}
}
