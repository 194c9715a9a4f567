/*
 * Keeps five name and score pairs, best first, in two parallel public arrays and stores them as
 * record 1 of a named RMS store. load resets the arrays and then reads the record if there is one.
 * addEntry shifts the arrays and calls save, which writes all five pairs and then adds or
 * overwrites the record. Every store error is only printed.
 */
package a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best scores, best first, kept as one record in a MIDP record store.
 */
public class ScoreTable {
    public String[] names = new String[5];
    public int[] scores = new int[5];
    private final String storeName;

    public ScoreTable(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Reads the table from the record store. With no store yet the five entries are empty with
     * score 0.
     */
    public void load() {
        // Defaults come first, so with no record, or after a failed read, the entries not read
        // stay empty with score 0.
        for (int i = 0; i < 5; ++i) {
            this.names[i] = "";
            this.scores[i] = 0;
        }

        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            if (store.getNumRecords() > 0) {
                // Each entry is a UTF name followed by an int, five times, in the same order save
                // writes them.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; ++i) {
                    this.names[i] = stream.readUTF();
                    this.scores[i] = stream.readInt();
                }
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    public int getLowestScore() {
        return this.scores[4];
    }

    /**
     * Puts the entry in its place by score, drops the lowest one and saves the table. Callers add
     * only a score above the lowest.
     */
    public void addEntry(String name, int score) {
        int place = 4;
        // Worked case: with scores 500, 400, 300, 200, 100, a new 350 shifts 200 and 300 down and
        // stops at 400. It lands at index 2 and 100 is dropped. An equal score stops the shift, so
        // the new entry goes below it.
        while (place > 0 && this.scores[place - 1] < score) {
            this.names[place] = this.names[place - 1];
            this.scores[place] = this.scores[place - 1];
            --place;
        }

        this.names[place] = name;
        this.scores[place] = score;
        this.save();
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            for (int i = 0; i < 5; ++i) {
                stream.writeUTF(this.names[i]);
                stream.writeInt(this.scores[i]);
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            // The first save adds the record, which gets ID 1 in a fresh store; later saves
            // overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }
}
