/*
 * Maps lowercase node type names such as "pay" to enum constants, and from there to the Node*
 * class that models that type. Each constant carries an upper-case value string of the form
 * NODE_X, returned by getValue, which differs from the lowercase name that getType accepts.
 * getNodeClassByType chains the two steps: it turns the name into a constant through getType and
 * then switches on that constant to pick the class.
 */
package com.nc.rac.pojo;

import com.nc.rac.utils.T;

public enum NodeType {
    /**
     * The constructor argument becomes value; for example, TRAVEL.getValue() returns
     * "NODE_TRAVEL", not "travel".
     */
    TRAVEL("NODE_TRAVEL"),
    BUY("NODE_BUY"),
    EATING("NODE_EATING"),
    GATHER("NODE_GATHER"),
    HOTEL("NODE_HOTEL"),
    OTHER("NODE_OTHER"),
    PAY("NODE_PAY"),
    SALE("NODE_SALE"),
    COMMUNICATE("NODE_COMMUNICATE");


    public static final String NODE_TRAVEL = "travel";
    public static final String NODE_BUY="buy";
    public static final String NODE_EATING="eating";
    public static final String NODE_GATHER="gather";
    public static final String NODE_HOTEL="hotel";
    public static final String NODE_OTHER="other";
    public static final String NODE_PAY="pay";
    public static final String NODE_SALE="sale";
    public static final String NODE_COMMUNICATE="communicate";
    /**
     * Listed in the same order as the enum constants, so index i holds the lowercase name of the
     * constant with ordinal i.
     */
    public static String[] NodeTypeStrings = new String[]{NODE_TRAVEL,NODE_BUY,
    NODE_EATING,NODE_GATHER,NODE_HOTEL,NODE_OTHER,NODE_PAY,NODE_SALE,NODE_COMMUNICATE};

    private String value;

    NodeType(String value){
        this.value=value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Matching is exact and case-sensitive: "Pay" or "NODE_PAY" falls to the default and yields
     * TRAVEL, and a null argument throws NullPointerException from the String switch.
     */
    public static NodeType getType(String type){
        switch (type){
            case NODE_TRAVEL:
                return TRAVEL;
            case NODE_BUY:
                return BUY;
            case NODE_EATING:
                return EATING;
            case NODE_GATHER:
                return GATHER;
            case NODE_HOTEL:
                return HOTEL;
            case NODE_OTHER:
                return OTHER;
            case NODE_PAY:
                return PAY;
            case NODE_COMMUNICATE:
                return COMMUNICATE;
            case NODE_SALE:
                return SALE;
             default:
                 return NodeType.TRAVEL;
        }
    }

    /**
     * Because the name goes through getType first, an unknown name resolves to NodeTravel.class;
     * the raw Class is returned through an unchecked conversion.
     */
    public static Class<T> getNodeClassByType(String type){
        NodeType nodeType = getType(type);
        // getType returns one of the nine constants, and each has a case below, so clazz is always
        // assigned before the return.
        Class clazz = null;
        switch (nodeType){
            case TRAVEL:
                clazz = NodeTravel.class;break;
            case BUY:
                clazz = NodeBuy.class;break;
            case EATING:
                clazz = NodeGather.class;break;
            case HOTEL:
                clazz = NodeHotel.class;break;
            case GATHER:
                clazz = NodeGather.class;break;
            case OTHER:
                clazz = NodeOther.class;break;
            case PAY:
                clazz = NodePay.class;break;
            case SALE:
                clazz = NodeSale.class;break;
            case COMMUNICATE:
                clazz = NodeCommunicate.class;break;

        }
        return clazz;
    }
}
