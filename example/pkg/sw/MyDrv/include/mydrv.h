#ifndef MYDRV_H
#define MYDRV_H

int mydrv_init(void);

#endif /* MYDRV_H */
