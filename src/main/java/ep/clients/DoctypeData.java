package ep.clients;

/**
 * The configuration of one document type: whether the modality and the study date may be edited
 * ("yes" or "no") and their defaults. The study date default is one of PropertyDialog's
 * STUDYDATE_* values.
 */
public class DoctypeData
{
     private String m_modalityEditable  = null;
     private String m_modalityDefault   = null;
     private String m_studyDateEditable = null;
     private String m_studyDateDefault  = null;

     public DoctypeData(String modalityEditable, String modalityDefault, String studyDateEditable, String studyDateDefault)
     {
          m_modalityEditable  = modalityEditable;
          m_modalityDefault   = modalityDefault;
          m_studyDateEditable = studyDateEditable;
          m_studyDateDefault  = studyDateDefault;
     }

     public String getModalityEditable()
     {
          return m_modalityEditable;
     }

     public String getModalityDefault()
     {
          return m_modalityDefault;
     }

     public String getStudyDateEditable()
     {
          return m_studyDateEditable;
     }

     public String getStudyDateDefault()
     {
          return m_studyDateDefault;
     }
}
