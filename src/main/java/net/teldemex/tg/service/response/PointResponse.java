package net.teldemex.tg.service.response;

/** The answer to saving or deleting an address. */
public class PointResponse extends BaseResponse {
    /** The id of a saved address. */
    public String id;
}
