package atg.reporting.datawarehouse.process.converter;

import atg.nucleus.GenericService;
import atg.reporting.datawarehouse.process.DimensionConverter;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * Common base class of the converters that read warehouse items.
 */
public abstract class BaseConverter extends GenericService
  implements DimensionConverter {

  /* -------------------------------------------------------------- */
  private MutableRepository mDataWarehouseRepository;

  /**
   * Get the data warehouse repository
   */
  public MutableRepository getDataWarehouseRepository() {
    return mDataWarehouseRepository;
  }

  /**
   * Set the data warehouse repository
   */
  public void setDataWarehouseRepository(MutableRepository pDataWarehouseRepository) {
    mDataWarehouseRepository = pDataWarehouseRepository;
  }

  /* -------------------------------------------------------------- */
  private String mWarehouseItemDescriptorName;

  /**
   * Get the item descriptor name of the warehouse items
   */
  public String getWarehouseItemDescriptorName() {
    return mWarehouseItemDescriptorName;
  }

  /**
   * Set the item descriptor name of the warehouse items
   */
  public void setWarehouseItemDescriptorName(String pWarehouseItemDescriptorName) {
    mWarehouseItemDescriptorName = pWarehouseItemDescriptorName;
  }

  /* -------------------------------------------------------------- */
  /**
   * Obtain the repository view of the warehouse items
   *
   * @return the view of warehouseItemDescriptorName
   */
  protected RepositoryView getWarehouseItemView() throws RepositoryException {
    // The view is looked up on every call, so a changed repository or descriptor name applies at
    // once. Both properties must be set before the first call.
    return mDataWarehouseRepository.getView(mWarehouseItemDescriptorName);
  }
}
