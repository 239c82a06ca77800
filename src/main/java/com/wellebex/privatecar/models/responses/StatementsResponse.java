package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Statement;

import java.util.List;

/**
 * A GeneralResponse carrying Statement entries, returned as the stored list.
 */
public class StatementsResponse extends GeneralResponse {
    private List<Statement> statements;

    public List<Statement> getStatements() {
        return statements;
    }
}
