/*
 * Keeps request headers as two parallel lists, names and values, and carries them between
 * processes as a Parcelable. The lists stay the same length because add and removeAll always
 * change both at the same index. Repeated names are kept as separate entries.
 */
package mathe.asdlibs.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Extra request headers of a download, kept in the order they were added.
 */
public class FileDownloadHeader implements Parcelable {
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    public FileDownloadHeader() {
    }

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void removeAll(String name) {
        // Walking backwards means that removing index i does not shift entries not yet visited.
        // For names [A, B, A], removing A deletes index 2 first, then index 0.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equals(name)) {
                names.remove(i);
                values.remove(i);
            }
        }
    }

    /**
     * Names and values alternate: name0, value0, name1, value1, ...
     */
    public String[] getNamesAndValues() {
        // The array is twice the number of pairs long, so an empty header gives an empty array.
        String[] nv = new String[names.size() * 2];
        for (int i = 0; i < names.size(); i++) {
            nv[i * 2] = names.get(i);
            nv[i * 2 + 1] = values.get(i);
        }
        return nv;
    }

    protected FileDownloadHeader(Parcel in) {
        // This must read in the same order writeToParcel writes: names first, then values.
        in.readStringList(names);
        in.readStringList(values);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
        dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadHeader> CREATOR = new Creator<FileDownloadHeader>() {
        @Override
        public FileDownloadHeader createFromParcel(Parcel source) {
            return new FileDownloadHeader(source);
        }

        @Override
        public FileDownloadHeader[] newArray(int size) {
            return new FileDownloadHeader[size];
        }
    };
}
