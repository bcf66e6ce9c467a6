package com.renrolia.mobbscan.api;

/** List of possible document sides. */
public enum MobbScanDocumentSide {

    FRONT("front"),

    BACK("back");

    private final String value;

    MobbScanDocumentSide(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**Change documentSide to int
     * @return 0 if documentSide is FRONT, 1 if documentSide is BACK. If we don't know value returns -1.*/
    public int toInteger(){
        if(value != null){
            if(MobbScanDocumentSide.FRONT.toString().equals(value)){
                return 0;
            }else if(MobbScanDocumentSide.BACK.toString().equals(value)){
                return 1;
            }else{
                return -1;
            }
        }

        return -1;
    }

    /**Return MobbScanDocumentSide by String
     * @param documentSide String of document side
     * @return MobbScanDocumentSide FRONT, BACK or null for the different values of situation*/
    public static MobbScanDocumentSide parseDocumentSide(String documentSide){
        if (documentSide != null){
            switch (documentSide){
                case "front":
                    return MobbScanDocumentSide.FRONT;
                case "back":
                    return MobbScanDocumentSide.BACK;
            }
        }
        return null;
    }

    /**Return MobbScanDocumentSide by Integer
     * @param documentSide Integer of document side (0 = Front, 1 = Back)
     * @return MobbScanDocumentSide FRONT, BACK or null for the different values of situation*/
    public static MobbScanDocumentSide parseDocumentSide(int documentSide){
           switch (documentSide){
               case 0:
                   return MobbScanDocumentSide.FRONT;
               case 1:
                   return MobbScanDocumentSide.BACK;
               default:
                   return null;
            }
    }
}
