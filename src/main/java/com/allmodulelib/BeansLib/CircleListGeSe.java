/*
 * Holds one circle's name, the text MplanCircleAdapter puts in each row.
 */
package com.allmodulelib.BeansLib;

public class CircleListGeSe {
    private String CircleName;

    public String getCircleName() {
        return CircleName;
    }

    public void setCircleName(String circleName) {
        CircleName = circleName;
    }
}
