/*
 * Sorts the caller's list in place, ignoring case, joins the entries without separators and
 * returns HashUtils.digest of the joined text, so the same entries in any order give the same
 * digest.
 */
package util.hash;

import ij.HashUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 对列表忽略大小写排序后拼接，并计算摘要
 */
public class SignatureHelper {

    public static String sortedDigest(final List<String> shas){
        Collections.sort(shas, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Nulls sort first, and the builder appends each of them as the text null.
                if (lhs == null) {
                    return -1;
                }

                if (rhs == null) {
                    return 1;
                }

                return lhs.compareToIgnoreCase(rhs);
            }
        });

        StringBuilder sb = new StringBuilder(shas.size() * 28);
        for (String sha : shas) {
            sb.append(sha);
        }

        return HashUtils.digest(sb.toString());
    }

}
