package io.obrifen.model;

import java.util.Date;

/** Document-level metadata for a book: Title, Author, Company, etc. */
public interface SDocumentProperties {
    /** Get the document title. */
    String getTitle();
    /** Set the document title. */
    void   setTitle(String title);

    /** Get the subject. */
    String getSubject();
    /** Set the subject. */
    void   setSubject(String subject);

    /** Get the creator — Excel's "Author". */
    String getCreator();
    /** Set the creator. */
    void   setCreator(String creator);

    /** Get the keywords property. */
    String getKeywords();
    /** Set the keywords property. */
    void   setKeywords(String keywords);

    /** Get the description. */
    String getDescription();
    /** Set the description. */
    void   setDescription(String description);

    /** Get the category. */
    String getCategory();
    /** Set the category. */
    void   setCategory(String category);

    /** Get the last-modifying user. */
    String getLastModifiedBy();
    /** Set the last-modifying user. */
    void   setLastModifiedBy(String modifiedBy);

    /** Get the creation date. */
    Date   getCreated();
    /** Set the creation date. */
    void   setCreated(Date date);

    /** Get the last-modified date. */
    Date   getModified();
    /** Set the last-modified date. */
    void   setModified(Date date);

    /** Get the revision number — typically a free-form string. */
    String getRevision();
    /** Set the revision number. */
    void   setRevision(String revision);

    /** Get the company name. */
    String getCompany();
    /** Set the company name. */
    void   setCompany(String company);

    /** Get the manager name. */
    String getManager();
    /** Set the manager name. */
    void   setManager(String manager);

    /** Get the application name. */
    String getApplication();
    /** Set the application name. */
    void   setApplication(String application);

    /** Get the application's version. */
    String getAppVersion();
    /** Set the application's version. */
    void   setAppVersion(String appVersion);
}
