/*
 * Holds a test's grade distribution as six doubles, A through F, filled by Gson from keys "A" to
 * "F" or read back from a Parcel. The Parcel order is a, b, c, d, e, f in both directions. Two
 * enums give a color and a label for each grade. The static helpers return grade names and grade
 * values as lists in the same A-to-F order, so index i in one list matches index i in the other.
 */
package co.valmera.app.data.model.tests.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestGrades implements Parcelable {
    @Expose
    @SerializedName("A")
    public double a;

    @Expose
    @SerializedName("B")
    public double b;

    @Expose
    @SerializedName("C")
    public double c;

    @Expose
    @SerializedName("D")
    public double d;

    @Expose
    @SerializedName("E")
    public double e;

    @Expose
    @SerializedName("F")
    public double f;

    /**
     * The read order a to f must match writeToParcel.
     */
    public TestGrades(Parcel in) {
        a = in.readDouble();
        b = in.readDouble();
        c = in.readDouble();
        d = in.readDouble();
        e = in.readDouble();
        f = in.readDouble();
    }

    /**
     * One display color per grade, declared in the same A-to-F order as GRADE_NAME.
     */
    public enum COLORS {
        A("#00cb9f"),
        B("#007cff"),
        C("#ffbd00"),
        D("#00796B"),
        E("#ff7816"),
        F("#fc5463");

        private String value;

        COLORS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The display label for each grade, in A-to-F order.
     */
    public enum GRADE_NAME {
        A("Grade A"),
        B("Grade B"),
        C("Grade C"),
        D("Grade D"),
        E("Grade E"),
        F("Grade F");

        private String value;

        GRADE_NAME(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Builds a new six-item list on each call: index 0 is "Grade A" and index 5 is "Grade F".
     */
    public static ArrayList<String> getGradeNames() {
        ArrayList<String> gradeNamesList = new ArrayList<>();

        gradeNamesList.add(GRADE_NAME.A.getValue());
        gradeNamesList.add(GRADE_NAME.B.getValue());
        gradeNamesList.add(GRADE_NAME.C.getValue());
        gradeNamesList.add(GRADE_NAME.D.getValue());
        gradeNamesList.add(GRADE_NAME.E.getValue());
        gradeNamesList.add(GRADE_NAME.F.getValue());

        return gradeNamesList;
    }

    /**
     * Returns the six values in the same A-to-F order as getGradeNames, each narrowed from double
     * to float. For example, a = 12.0 gives 12.0f at index 0. grades must be non-null, because it
     * is dereferenced directly.
     */
    public static ArrayList<Float> getGradeValues(TestGrades grades) {
        ArrayList<Float> gradeValues = new ArrayList<>();

        gradeValues.add((float) grades.getA());
        gradeValues.add((float) grades.getB());
        gradeValues.add((float) grades.getC());
        gradeValues.add((float) grades.getD());
        gradeValues.add((float) grades.getE());
        gradeValues.add((float) grades.getF());

        return gradeValues;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getC() {
        return c;
    }

    public double getD() {
        return d;
    }

    public double getE() {
        return e;
    }

    public double getF() {
        return f;
    }

    public void setA(double gradeA) {
        this.a = gradeA;
    }

    public void setB(double gradeB) {
        this.b = gradeB;
    }

    public void setC(double gradeC) {
        this.c = gradeC;
    }

    public void setD(double gradeD) {
        this.d = gradeD;
    }

    public void setE(double gradeE) {
        this.e = gradeE;
    }

    public void setF(double gradeF) {
        this.f = gradeF;
    }

    /**
     * Writes six doubles in a-to-f order. The Parcel constructor reads them back in the same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(a);
        dest.writeDouble(b);
        dest.writeDouble(c);
        dest.writeDouble(d);
        dest.writeDouble(e);
        dest.writeDouble(f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name, for example when BatchStats unparcels its grades field.
     */
    public static final Creator<TestGrades> CREATOR = new Creator<TestGrades>() {
        @Override
        public TestGrades createFromParcel(Parcel in) {
            return new TestGrades(in);
        }

        @Override
        public TestGrades[] newArray(int size) {
            return new TestGrades[size];
        }
    };
}
