package gamesdk.core.logic.common.http;

/** Held by SPGameSdk as a field only; no upload is made through it. */
public class HttpUploadFileTool {
}
