/*
 * Collapses statements into one StatementsGroup per calendar day, counting trips and summing
 * profit, then sorts the groups by date in ascending order. The constructor keeps a reference to
 * the caller's list. groupByDay writes null into that list for every statement it merges, so the
 * caller's list is changed.
 */
package com.wellebex.privatecar.summaries;

import com.wellebex.privatecar.models.entities.Statement;
import com.wellebex.privatecar.models.entities.StatementsGroup;
import com.wellebex.privatecar.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatementGrouper {
    private List<Statement> statements;

    public StatementGrouper(List<Statement> statements) {
        this.statements = statements;
    }

    public List<StatementsGroup> groupByDay() {
        List<StatementsGroup> groups = new ArrayList<>();

        for (int i = 0; i < statements.size(); i++) {
            Statement left = statements.get(i);
            if (left == null) {
                continue;
            }

            StatementsGroup group = new StatementsGroup();
            // A group's date is the full timestamp of its first statement in list order, and this
            // is the value the final sort compares.
            group.setDate(DateHelper.parseDate(left.getCreatedAt(), "yyyy-MM-dd hh:mm:ss"));
            group.setTripCount(1);
            group.setProfit(left.getProfit());

            // Each later non-null statement with the same year, month and day is folded into the
            // group. Example: days D1, D2, D1 give a D1 group with two trips and the first plus
            // third profits, a D2 group with one trip, and index 2 skipped as null.
            for (int j = i + 1; j < statements.size(); j++) {
                Statement right = statements.get(j);
                if (right == null) {
                    continue;
                }

                Calendar cal1 = DateHelper.parseDate(left.getCreatedAt(), "yyyy-MM-dd hh:mm:ss");
                Calendar cal2 = DateHelper.parseDate(right.getCreatedAt(), "yyyy-MM-dd hh:mm:ss");

                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                        cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {

                    group.setTripCount(group.getTripCount() + 1);
                    group.setProfit(group.getProfit() + right.getProfit());
                    // Merged statements are cleared so they are not grouped again
                    statements.set(j, null);
                }
            }

            groups.add(group);
        }

        Collections.sort(groups, new Comparator<StatementsGroup>() {
            @Override
            public int compare(StatementsGroup lhs, StatementsGroup rhs) {
                return compareByDate(lhs, rhs);
            }

            public int compareByDate(StatementsGroup lhs, StatementsGroup rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        return groups;
    }
}
