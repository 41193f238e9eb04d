package model;

/** A community post's details (/compan/companDetail; the activity reads its JSON by hand). */
public class SheQuanDetailModel {
    public static class SQDetailModel {
    }
}
